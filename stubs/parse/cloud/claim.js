// Claim helper shared by the cloud code and the seed of the Parse stand-in (uses the global Parse).
const QRCode = require('qrcode');

const master = { useMasterKey: true };

// Saves the CupomUser row of a claim (also used by the seed); only its user can read it.
async function claim(cupom, user, code, status) {
  const png = await QRCode.toBuffer(code, { type: 'png', width: 256 });
  const qrcode = await new Parse.File(`qr_${code}.png`, { base64: png.toString('base64') }, 'image/png').save(master);
  const acl = new Parse.ACL(user);
  return new Parse.Object('CupomUser').save({ user, cupom, code, qrcode, status, ACL: acl }, master);
}
module.exports = { claim };
