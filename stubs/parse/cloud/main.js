// Cloud code of the Parse stand-in: the three functions the app calls.
const crypto = require('crypto');
const { claim } = require('./claim');

const master = { useMasterKey: true };

// logIn {username, userId}: both are the e-mail. Answers a new session token of the _User with
// that e-mail (or that username); the parking sign-up (MobParkCreateAccStepTree) comes with a new
// e-mail, whose _User is made here.
Parse.Cloud.define('logIn', async req => {
  const email = req.params.username || req.params.userId;
  if (!email) return null;
  const user = await Parse.Query.or(
    new Parse.Query(Parse.User).equalTo('email', email),
    new Parse.Query(Parse.User).equalTo('username', email)).first(master)
    || await new Parse.User().save({ username: email, email, password: crypto.randomBytes(16).toString('hex') }, master);
  const token = 'r:' + crypto.randomBytes(16).toString('hex');
  await new Parse.Object('_Session').save({ user, sessionToken: token, expiresAt: new Date(Date.now() + 365 * 864e5),
    createdWith: { action: 'login', authProvider: 'password' }, restricted: false }, master);
  return token;
});

// sendEmailToUser {target, originator, subject, text}: there is no mail server here, so the
// message is kept in the SentEmail class.
Parse.Cloud.define('sendEmailToUser', async req => {
  const { target, originator, subject, text } = req.params;
  if (!target || !text) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Destinatário e texto são obrigatórios.');
  await new Parse.Object('SentEmail').save({ target, originator, subject, text, ...(req.user && { user: req.user }) }, master);
  return 'Email sent!';
});

// getCupom {cupomId, userId}: the user claims the coupon. Creates the CupomUser with a code, its
// QR image and status false (not used yet); a second claim fails.
Parse.Cloud.define('getCupom', async req => {
  const { cupomId, userId } = req.params;
  const cupom = await new Parse.Query('Cupom').get(cupomId, master).catch(() => null);
  if (!cupom || cupom.get('expired') || !cupom.get('moderated') || cupom.get('expiration') < new Date())
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Cupom indisponível.');
  const user = await new Parse.Query(Parse.User).get(userId, master).catch(() => null);
  if (!user) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Usuário não encontrado.');
  const claimed = await new Parse.Query('CupomUser').equalTo('user', user).equalTo('cupom', cupom).first(master);
  if (claimed) throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'Cupom já resgatado.');
  return (await claim(cupom, user, crypto.randomBytes(5).toString('hex').toUpperCase(), false)).id;
});
