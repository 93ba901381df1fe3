// Stand-in for the parking-payment API (apimobpark.mobilicidade.mobi/MobParkAPi/service.svc/<call>),
// used by ./server.js. POST form calls; all but Token carry "Authorization: <token_type> <token>"
// and one field `container`: Base64 of the RSA (PKCS#1 v1.5) encrypted query string, decrypted here
// with the private key whose certificate the app ships as assets/certificado.crt. It keeps accounts,
// tokens, cards, tickets and payments in memory, starting from ../data/mobpark.json;
// the gates issue a new ticket for each number of the data's emissao.padrao, and the card operator
// declines the data's cartoesRecusados.
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, '..', 'data', 'mobpark.json'), 'utf8'));
const jwk = crypto.createPrivateKey(fs.readFileSync(path.join(__dirname, '..', 'tls', 'mobpark.key'))).export({ format: 'jwk' });
const big = b64 => BigInt('0x' + Buffer.from(b64, 'base64url').toString('hex'));
const N = big(jwk.n), D = big(jwk.d), K = Buffer.from(jwk.n, 'base64url').length;
const BASIC = 'Basic ' + Buffer.from(`${data.apiClient.id}:${data.apiClient.secret}`).toString('base64');

const appTokens = new Set();     // "Bearer <token>" values handed out by Token
const accounts = new Map();      // e-mail -> account
const userTokens = new Map();    // userToken -> account
const refreshTokens = new Map(); // refreshToken -> account
const tickets = new Map();       // idTicket -> { id, entry, inputMachine, paidUntil }
let serialRps = 1000;

const id = n => crypto.randomBytes(n).toString('hex');
const two = n => String(n).padStart(2, '0');
const stamp = d => `${two(d.getDate())}/${two(d.getMonth() + 1)}/${d.getFullYear()} ${two(d.getHours())}:${two(d.getMinutes())}:${two(d.getSeconds())}`;
const reais = v => 'R$ ' + v.toFixed(2).replace('.', ',');
const MESES = ['Janeiro', 'Fevereiro', 'Março', 'Abril', 'Maio', 'Junho', 'Julho', 'Agosto', 'Setembro', 'Outubro', 'Novembro', 'Dezembro'];
const ok = message => ({ error: false, message });
const fail = (message, codeError) => (codeError ? { error: true, codeError, message } : { error: true, message });

// m = c^d mod n, then strip the PKCS#1 v1.5 type 2 padding: 00 02 <8+ non-zero bytes> 00 <message>
function decrypt(container) {
  const c = BigInt('0x' + Buffer.from(container, 'base64').toString('hex'));
  let m = 1n, b = c % N, e = D;
  for (; e > 0n; e >>= 1n, b = b * b % N) if (e & 1n) m = m * b % N;
  const bytes = Buffer.from(m.toString(16).padStart(K * 2, '0'), 'hex');
  const sep = bytes.indexOf(0, 2);
  if (bytes[0] !== 0 || bytes[1] !== 2 || sep < 10) throw new Error('bad padding');
  return bytes.subarray(sep + 1).toString('utf8');
}

// The app joins "k=v" pairs with "&" without encoding the values.
function fields(plain) {
  const out = {};
  for (const pair of plain.split('&')) {
    const i = pair.indexOf('=');
    if (i > 0) out[pair.slice(0, i)] = pair.slice(i + 1);
  }
  return out;
}

// The ticket with that number: one of the gates' list, or one the gates issue when first read.
function ticketOf(idTicket, now) {
  const e = data.emissao;
  if (!tickets.has(idTicket) && new RegExp(e.padrao).test(idTicket || ''))
    tickets.set(idTicket, { id: idTicket, entry: new Date(now - e.entradaMinutosAtras * 60000), inputMachine: e.inputMachine });
  return tickets.get(idTicket);
}

function tariff(minutes) {
  const t = data.tarifa;
  if (minutes <= t.toleranciaMinutos) return 0;
  const extra = Math.max(0, Math.ceil((minutes - t.primeirasHoras * 60) / 60));
  return t.valorPrimeirasHoras + extra * t.valorHoraAdicional;
}

// Due amount and exit limit of a ticket now: a paid ticket owes nothing until its limit, then the
// extra hours; an unpaid one owes the tariff of its stay.
function debit(ticket, now) {
  const exitMs = data.tarifa.minutosParaSair * 60000;
  if (ticket.paidUntil) {
    const over = (now - ticket.paidUntil) / 60000;
    const due = over <= 0 ? 0 : Math.ceil(over / 60) * data.tarifa.valorHoraAdicional;
    return { due, limit: due ? new Date(now.getTime() + exitMs) : ticket.paidUntil };
  }
  const due = tariff((now - ticket.entry) / 60000);
  return { due, limit: due ? new Date(now.getTime() + exitMs) : new Date(ticket.entry.getTime() + data.tarifa.toleranciaMinutos * 60000) };
}

function signIn(account) {
  for (const [k, a] of userTokens) if (a === account) userTokens.delete(k);
  for (const [k, a] of refreshTokens) if (a === account) refreshTokens.delete(k);
  const userToken = id(12), refreshToken = id(12);
  userTokens.set(userToken, account);
  refreshTokens.set(refreshToken, account);
  return { error: false, userToken, refreshToken, message: 'Usuário autenticado.' };
}

function addCard(account, creditCardData, flagCode) {
  const [number, cvv, month, year, ...name] = (creditCardData || '').split('_');
  const flag = data.flags.find(f => f.codeFlag === flagCode);
  const yy = Number(year && year.length === 2 ? '20' + year : year), mm = Number(month), now = new Date();
  if (!/^\d{13,19}$/.test(number || '') || !/^\d{3,4}$/.test(cvv || '') || !(mm >= 1 && mm <= 12) || !name.join('_'))
    return fail('Dados do cartão inválidos.');
  if (!flag) return fail('Bandeira não aceita.');
  if (yy < now.getFullYear() || (yy === now.getFullYear() && mm < now.getMonth() + 1)) return fail('Cartão vencido.');
  if (account.cards.some(c => c.number === number)) return fail('Cartão já cadastrado.');
  account.cards.push({ number, flag: flag.descriptionFlag, mask: number.slice(0, 6) + '*'.repeat(number.length - 10) + number.slice(-4),
    hash: crypto.createHash('sha256').update(account.email + number).digest('hex').slice(0, 32) });
  return ok('Cartão cadastrado com sucesso.');
}

function pay(account, ticket, now, due) {
  ticket.paidUntil = new Date(now.getTime() + data.tarifa.minutosParaSair * 60000);
  const stay = Math.round((now - ticket.entry) / 60000);
  const payment = { dateTimeEntry: stamp(ticket.entry), dateTimeLimit: stamp(ticket.paidUntil), inputMachine: ticket.inputMachine,
    payDate: stamp(now), payedValue: reais(due), readID: id(8), serialNumberRps: String(++serialRps), serialRps: 'A1',
    stay: `${two(Math.floor(stay / 60))}:${two(stay % 60)}`, ticketID: ticket.id, when: now };
  account.payments.push(payment);
  return payment;
}

// Accounts, cards, tickets and past payments of the data file.
const started = new Date();
for (const t of data.tickets)
  tickets.set(t.idTicket, { id: t.idTicket, entry: new Date(started - t.entradaMinutosAtras * 60000), inputMachine: t.inputMachine });
for (const c of data.contas) {
  const { cartoes, pagamentos, ...fieldsOf } = c;
  const account = { ...fieldsOf, cards: [], payments: [] };
  accounts.set(account.email, account);
  for (const card of cartoes) addCard(account, card.creditCardData, card.creditCardFlagCod);
  for (const p of pagamentos) {
    const [h, m, s] = p.entrada.split(':').map(Number);
    const entry = new Date(started - p.diasAtras * 864e5); entry.setHours(h, m, s, 0);
    const ticket = { id: p.idTicket, entry, inputMachine: 'Entrada Norte 1' };
    const paidAt = new Date(entry.getTime() + p.permanenciaMinutos * 60000);
    pay(account, ticket, paidAt, tariff(p.permanenciaMinutos));
  }
}

const calls = {
  Token(req, form) {
    if (req.headers.authorization !== BASIC || form.grant_type !== 'client_credentials')
      return { access_token: false, token: '', token_type: '', ResponseData: fail('Credenciais do aplicativo inválidas.') };
    const token = id(16);
    appTokens.add('Bearer ' + token);
    return { access_token: true, token, token_type: 'Bearer', expires_in: 86400, ResponseData: ok('') };
  },
  AuthUser(f) {
    const a = accounts.get(f.email);
    return { UserResponseData: a && a.password === f.password ? signIn(a) : fail('E-mail ou senha inválidos.', '10010') };
  },
  RegisterUser(f) {
    if (accounts.has(f.email)) return { UserResponseData: fail('E-mail já cadastrado.', '10036') };
    const need = ['name', 'email', 'userCpf', 'phone', 'password', 'sex', 'datebirth'];
    if (need.some(k => !f[k]) || !/^[^@\s]+@[^@\s]+$/.test(f.email)) return { UserResponseData: fail('Preencha todos os dados do cadastro.', '10001') };
    const account = { name: f.name, email: f.email, password: f.password, userCpf: f.userCpf, phone: f.phone, sex: f.sex,
      datebirth: f.datebirth, idDevice: f.idDevice, cards: [], payments: [] };
    accounts.set(f.email, account);
    return { UserResponseData: { ...signIn(account), message: 'Cadastro realizado com sucesso.' } };
  },
  TokenRenew(f) {
    const a = refreshTokens.get(f.refreshToken);
    return { UserResponseData: a ? signIn(a) : fail('Sessão expirada. Faça login novamente.', '10020') };
  },
  FlagList() {
    return { FlagList: data.flags, ResponseData: ok('') };
  },
  RecoveryPassword(f) {
    if (!accounts.has(f.email)) return fail('E-mail não cadastrado.');
    return ok(`Enviamos para ${f.email} as instruções para criar uma nova senha.`);
  },
  SaveCreditCard(f, a) {
    return { ResponseData: a ? addCard(a, f.creditCardData, f.creditCardFlagCod) : fail('Sessão expirada. Faça login novamente.') };
  },
  Recovercard(f, a) {
    return { ListCreditCardContent: a ? a.cards.map(c => ({ hashCreditCard: c.hash, mask: c.mask, flag: c.flag })) : [],
      ResponseData: a ? ok('') : fail('Sessão expirada. Faça login novamente.') };
  },
  RemoveCard(f, a) {
    const i = a ? a.cards.findIndex(c => c.hash === f.hashCreditCard) : -1;
    if (i >= 0) a.cards.splice(i, 1);
    return { UserResponseData: !a ? fail('Sessão expirada. Faça login novamente.') : i < 0 ? fail('Cartão não encontrado.') : ok('Cartão removido.') };
  },
  checkTicket(f, a) {
    const now = new Date(), t = ticketOf(f.idTicket, now);
    if (!a || !t) return { TicketContent: { dateTimeEntry: '', dateTimeLimit: '', debitValue: '' },
      ResponseData: fail(a ? 'Ticket não encontrado.' : 'Sessão expirada. Faça login novamente.') };
    const { due, limit } = debit(t, now);
    return { TicketContent: { dateTimeEntry: stamp(t.entry), dateTimeLimit: stamp(limit), debitValue: reais(due) }, ResponseData: ok('') };
  },
  PayTicketSavedCard(f, a) {
    const empty = { PayTicketContent: { dateTimeEntry: '', dateTimeLimit: '', payedValue: '', ticketID: '', serialNumberRps: '', serialRps: '' } };
    const now = new Date(), t = ticketOf(f.idTicket, now), card = a && a.cards.find(c => c.hash === f.hashCreditCard);
    if (!a) return { ...empty, ResponseData: fail('Sessão expirada. Faça login novamente.') };
    if (!t) return { ...empty, ResponseData: fail('Ticket não encontrado.') };
    if (!card) return { ...empty, ResponseData: fail('Cartão não encontrado.') };
    const { due } = debit(t, now);
    if (!due) return { ...empty, ResponseData: fail('Não há valor a pagar para este ticket.') };
    if (data.cartoesRecusados.includes(card.number)) return { ...empty, ResponseData: fail('Pagamento não autorizado pela operadora do cartão.') };
    const p = pay(a, t, now, due);
    return { PayTicketContent: { dateTimeEntry: p.dateTimeEntry, dateTimeLimit: p.dateTimeLimit, payedValue: p.payedValue,
      ticketID: p.ticketID, serialNumberRps: p.serialNumberRps, serialRps: p.serialRps }, ResponseData: ok('Pagamento aprovado.') };
  },
  PaymentHistory(f, a) {
    const months = new Map();
    for (const p of (a ? a.payments : []).slice().sort((x, y) => y.when - x.when)) {
      const month = `${MESES[p.when.getMonth()]} de ${p.when.getFullYear()}`;
      if (!months.has(month)) months.set(month, []);
      const { when, ...shown } = p;
      months.get(month).push(shown);
    }
    return { HistoryResponse: { PaymentHistory: [...months].map(([month, Payment]) => ({ month, Payment })) },
      ResponseData: a ? ok('') : fail('Sessão expirada. Faça login novamente.') };
  },
  SendVoucher(f, a) {
    const p = a && a.payments.find(x => x.readID === f.readID);
    return { ResponseData: !a ? fail('Sessão expirada. Faça login novamente.') : p ? ok(`RPS enviado para ${a.email}.`) : fail('Pagamento não encontrado.') };
  },
};

// Answers one call: [status, body].
function handle(call, req, form) {
  if (!calls[call]) return [404, { message: 'Serviço não encontrado.' }];
  if (call === 'Token') return [200, calls.Token(req, form)];
  if (!appTokens.has(req.headers.authorization)) return [401, { message: 'Authorization has been denied for this request.' }];
  let f;
  try { f = fields(decrypt(form.container || '')); } catch (e) { return [400, { message: 'Container inválido.' }]; }
  if (f.appKey !== data.appKey) return [403, { message: 'appKey inválida.' }];
  return [200, calls[call](f, userTokens.get(f.userToken))];
}

module.exports = { handle };
