// Stand-in for the app's Parse backend: the real Parse Server on PostgreSQL, mounted on express
// at /parse (the app's server URL is http://localhost:1337/parse/). Started by ../servers.sh.
// Files go to ./files under the working directory; mail that the server would send (password
// resets) is kept in the SentEmail class instead, as cloud sendEmailToUser does.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = Number(process.env.PARSE_PORT || 1337);
const MOUNT = process.env.PARSE_MOUNT || '/parse';

const keepMail = {
  sendMail: ({ to, subject, text }) => new Parse.Object('SentEmail')
    .save({ target: to, originator: 'no-reply@mall.example', subject, text }, { useMasterKey: true }),
};

const config = {
  databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/parse',
  appId: process.env.PARSE_APP_ID || 'shoppings',
  masterKey: process.env.PARSE_MASTER_KEY || 'shoppings-master-stand-in',
  clientKey: process.env.PARSE_CLIENT_KEY || 'shoppings-client',
  serverURL: `http://127.0.0.1:${PORT}${MOUNT}`,
  publicServerURL: `http://localhost:${PORT}${MOUNT}`, // file URLs handed to the app
  appName: 'Shopping',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  emailAdapter: keepMail,
  allowClientClassCreation: true, // the old SDK creates classes (Favorite, MobParkEvents) on first save
  enableAnonymousUsers: true,     // ParseAnonymousUtils.logIn
  enforcePrivateUsers: false,     // new _User rows publicly readable
  protectedFields: { _User: { '*': [] } }, // the app finds users by e-mail:
  protectedFieldsOwnerExempt: false,       // without this the default (email hidden) is merged in
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
};

async function main() {
  const api = new ParseServer(config);
  await api.start();
  const app = express();
  app.use(MOUNT, api.app);
  const server = app.listen(PORT, '127.0.0.1', () => console.log(`parse-server ready on ${config.serverURL}/`));
  const stop = () => server.close(() => api.handleShutdown().then(() => process.exit(0)));
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}
main().catch(e => { console.error(e); process.exit(1); });
