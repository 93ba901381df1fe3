// Seed of the Parse stand-in, run by ../servers.sh once the server answers: sets the ParseConfig
// keys the app reads and, on an empty database, creates the sample Cupom, Inbox and user rows of
// ../data/parse.json (files from ../data/files/parse/).
const fs = require('fs');
const path = require('path');
global.Parse = require('parse/node');
const { claim } = require('./cloud/claim');

const DATA = path.join(__dirname, '..', 'data');
const master = { useMasterKey: true };
const day = 864e5;

Parse.initialize(process.env.PARSE_APP_ID || 'shoppings', undefined, process.env.PARSE_MASTER_KEY || 'shoppings-master-stand-in');
Parse.serverURL = `http://127.0.0.1:${process.env.PARSE_PORT || 1337}${process.env.PARSE_MOUNT || '/parse'}`;

const file = (name, type) => new Parse.File(name,
  { base64: fs.readFileSync(path.join(DATA, 'files', 'parse', name)).toString('base64') }, type).save(master);
const fromToday = days => new Date(Date.now() + days * day);

async function main() {
  const data = JSON.parse(fs.readFileSync(path.join(DATA, 'parse.json'), 'utf8'));
  await Parse.Config.save(data.config);
  if (await new Parse.Query('Cupom').count(master) > 0) return console.log('parse seed: config set, rows already there');

  const cupons = {};
  for (const c of data.cupons) {
    cupons[c.key] = await new Parse.Object('Cupom').save({
      description: c.description, type: c.type, image: await file(c.image, 'image/png'),
      expiration: fromToday(c.expiraEmDias), expired: c.expired, moderated: c.moderated, tags: c.tags,
      instructions: c.instructions, tos: c.tos, geopoint: new Parse.GeoPoint(c.geopoint[0], c.geopoint[1]),
    }, master);
  }
  for (const m of data.inbox) {
    const row = { title: m.title, content: m.content, fileType: m.fileType, published: fromToday(m.publicadoDias) };
    if (m.image) row.image = await file(m.image, 'image/png');
    if (m.media) row.media = await file(m.media, 'video/mp4');
    await new Parse.Object('Inbox').save(row, master);
  }
  for (const u of data.users) {
    const { cupons: claims, birthday, ...fields } = u;
    const user = await new Parse.User().save({ ...fields, birthday: new Date(birthday) }, master);
    for (const c of claims) await claim(cupons[c.cupom], user, c.code, c.status);
  }
  console.log(`parse seed: config set, ${data.cupons.length} Cupom, ${data.inbox.length} Inbox, ${data.users.length} user(s)`);
}
main().catch(e => { console.error('parse seed failed:', e); process.exit(1); });
