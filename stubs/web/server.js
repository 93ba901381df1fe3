// HTTPS stand-in for the app's web servers, on 127.0.0.1:443 (certificate from ../tls, signed by
// the stand-in CA), answering by host name:
//   api.backend.example          the mall content API under /<routes_name>/ and /downloads/
//   www.mall.example             the mall website: eventos.json, news.json, /arquivos/ images
//   apimobpark.mobilicidade.mobi the parking-payment API (./mobpark.js) and its flag images
//   www.google.com               the app's internet probe: 200
// Content comes from ../data/*.json (dates as day offsets from today) and ../data/files/<host>/.
// Started by ../servers.sh.
const fs = require('fs');
const https = require('https');
const path = require('path');
const mobpark = require('./mobpark');

const HERE = __dirname, DATA = path.join(HERE, '..', 'data');
const ROUTES_NAME = 'shopping';
const read = name => JSON.parse(fs.readFileSync(path.join(DATA, name), 'utf8'));
const { lojas, pontos } = read('lojas.json'), filmes = read('cinema.json').filmes, pecas = read('teatro.json').pecas;
const banners = read('banners.json').banners, promocoes = read('promocao.json').promocoes;
const eventos = read('eventos.json').eventos, news = read('news.json').news;

const DIAS = ['Domingo', 'Segunda-feira', 'Terça-feira', 'Quarta-feira', 'Quinta-feira', 'Sexta-feira', 'Sábado'];
const MESES = ['janeiro', 'fevereiro', 'março', 'abril', 'maio', 'junho', 'julho', 'agosto', 'setembro', 'outubro', 'novembro', 'dezembro'];
const two = n => String(n).padStart(2, '0');
const day = offset => { const d = new Date(); d.setHours(0, 0, 0, 0); d.setDate(d.getDate() + offset); return d; };
const ymd = d => `${d.getFullYear()}-${two(d.getMonth() + 1)}-${two(d.getDate())}`;
const plain = s => s.normalize('NFD').replace(/[\u0300-\u036f]/g, '');
const active = (from, to) => from <= 0 && 0 <= to;
const json = v => [200, JSON.stringify(v), 'application/json; charset=utf-8'];

// {"Loja": {"A": [...], "B": [...]}}: stores by the upper-case initial of their name, "#" for digits.
function lojasListar() {
  const byLetter = {};
  for (const l of [...lojas].sort((a, b) => plain(a.Nome).localeCompare(plain(b.Nome)))) {
    const c = plain(l.Nome)[0].toUpperCase();
    (byLetter[/[A-Z]/.test(c) ? c : '#'] ||= []).push(l);
  }
  return { Loja: byLetter };
}

// Films and plays with their days from today on: Data dd/MM/yyyy and DataExtenso.
function sessoes(list) {
  return list.map(({ Dias, ...f }) => ({ ...f, Dias: Dias.filter(d => d.dia >= 0).map(({ dia, Salas }) => {
    const d = day(dia);
    return { Data: `${two(d.getDate())}/${two(d.getMonth() + 1)}/${d.getFullYear()}`,
      DataExtenso: `${DIAS[d.getDay()]}, ${d.getDate()} de ${MESES[d.getMonth()]}`, Salas };
  }) }));
}

// {status, imagem, mensagem}: a current promotion of a food store (category 144).
function hasFood() {
  const food = code => lojas.some(l => l.Codigo === code && l.Segmentos.some(s => s.Segmentos.some(c => c.Codigo === '144')));
  const p = promocoes.find(x => active(x.inicio, x.fim) && food(x.loja));
  return p ? { status: true, imagem: p.imagem, mensagem: p.mensagem } : { status: false, imagem: '', mensagem: '' };
}

function getBanner() {
  return { results: banners.filter(b => active(b.inicio, b.fim)).map(({ inicio, fim, ...b }) =>
    ({ ...b, inicio: day(inicio).toISOString(), fim: day(fim).toISOString() })) };
}

// {"rota": {...}} from one unit of the indoor map to another, named as the app names them (a
// store's NomeLuc, or a parking entrance of lojas.json "pontos"), over their map coordinates (10 per
// metre); {"rota": null} when a unit is unknown. Steps are worded as RouteFragment reads them:
// FRENTE, DIREITA, ESQUERDA, SUPERIOR, INFERIOR pick the arrow and "#unit" names the unit, shown
// with the store in it. To another floor the steps end at the escalator one floor up or down, its
// "#unit" the store unit there nearest to the origin, where the user arrives and the app asks for
// the rest of the route.
function rota(from, to) {
  const find = nome => {
    for (const l of lojas) for (const u of l.Lucs) if (u.NomeLuc === nome) return { nome: l.Nome, luc: u };
    const p = pontos.find(u => u.NomeLuc === nome);
    return p && { nome: p.NomeLuc, luc: p };
  };
  const a = find(from), b = find(to);
  if (!a || !b) return { rota: null };
  const xy = u => [Number(u.Coordenadas.posicaoX), Number(u.Coordenadas.posicaoY)];
  const [ax, ay] = xy(a.luc), [bx, by] = xy(b.luc);
  const metros = Math.round(Math.hypot(bx - ax, by - ay) / 10);
  const sobe = Math.sign(Number(b.luc.CodigoPiso) - Number(a.luc.CodigoPiso)), direita = bx >= ax;
  const perto = u => Math.hypot(xy(u)[0] - ax, xy(u)[1] - ay);
  const chegada = lojas.flatMap(l => l.Lucs).filter(u => Number(u.CodigoPiso) === Number(a.luc.CodigoPiso) + sobe)
    .sort((u, v) => perto(u) - perto(v))[0];
  const steps = (pt) => {
    const s = [];
    const add = (img, text, dist) => s.push({ ordem: String(s.length + 1), descricao: text, idImagemOrientacao: String(img),
      imagemOrientacao: ['', 'frente', 'escada', 'direita', 'esquerda'][img], distancia: String(dist), visible: '1' });
    add(1, pt ? 'SAIA E SIGA EM FRENTE' : 'Leave and go straight ahead', 0);
    if (sobe) {
      add(2, pt ? `PEGUE A ESCADA ROLANTE PARA O PISO ${sobe > 0 ? 'SUPERIOR' : 'INFERIOR'}: ${chegada.NomePiso}#${chegada.NomeLuc}`
        : `Take the escalator ${sobe > 0 ? 'up' : 'down'} to ${chegada.NomePiso}#${chegada.NomeLuc}`, 0);
      return s;
    }
    add(1, pt ? `SIGA EM FRENTE POR ${metros} METROS` : `Go straight ahead for ${metros} m`, metros);
    add(direita ? 3 : 4, pt ? `VIRE À ${direita ? 'DIREITA' : 'ESQUERDA'} E CHEGUE A#${to}` : `Turn ${direita ? 'right' : 'left'} to reach#${to}`, 0);
    return s;
  };
  return { rota: {
    Lista: { primaryKey: `${from}-${to}`, ponto_primaryKey: from, pontoOrigem: a.nome, ponto_primaryKey2: to,
      pontoDestino: b.nome, distanciaTotal: `${metros} m` },
    Ponto_Destino: { posicaoX: b.luc.Coordenadas.posicaoX, posicaoY: b.luc.Coordenadas.posicaoY, piso_primaryKey: Number(b.luc.CodigoPiso) },
    Instrucao_Portugues: steps(true), Instrucao_Ingles: steps(false) } };
}

// www.mall.example/eventos.json: periods as dt_inicial/dt_final.
function eventosJson() {
  return eventos.map(({ periodos, tipos, locais, galeria, ...e }) => ({ ...e,
    obj_evento_data: periodos.map(p => ({ dt_inicial: ymd(day(p.inicio)), dt_final: ymd(day(p.fim)), horarios: p.horarios })),
    obj_evento_tipo: tipos.map(nome => ({ nome })),
    obj_evento_local_assoc: locais.map(l => ({ obj_store: l.lojas, obj_evento_local: [{ nome: l.local }] })),
    obj_evento_galeria: galeria.map(g => ({ nome: g.arquivo, dt_upload: ymd(day(g.dias)) })) }));
}

// www.mall.example/news.json: the news published by today, with their gallery images.
function newsJson() {
  const at = (offset, hh) => offset == null ? null : `${ymd(day(offset))} ${hh}`;
  return news.filter(n => n.publicado <= 0).map(({ publicado, final, ...n }) => ({ ...n,
    obj_news_gallery: [{ img_large: `galeria/${n.img_url.replace(/\.png$/, '')}_1_large.jpg` }],
    dt_publicacao: at(publicado, '09:00:00'), dt_final: at(final, '23:59:59') }));
}

function staticFile(host, urlPath) {
  const file = path.join(DATA, 'files', host, path.normalize(decodeURIComponent(urlPath)).replace(/^(\.\.[/\\])+/, ''));
  if (!file.startsWith(path.join(DATA, 'files', host) + path.sep) || !fs.existsSync(file) || !fs.statSync(file).isFile()) return null;
  const body = fs.readFileSync(file);
  const type = body.subarray(1, 4).toString() === 'PNG' ? 'image/png' : { '.json': 'application/json; charset=utf-8',
    '.pdf': 'application/pdf', '.mp4': 'video/mp4', '.html': 'text/html; charset=utf-8' }[path.extname(file)] || 'application/octet-stream';
  return [200, body, type];
}

function content(method, urlPath) {
  const m = urlPath.match(/^\/([^/]+)\/(.+?)\/?$/);
  if (!m) return null;
  if (m[1] === 'downloads') return staticFile('api.backend.example', urlPath);
  if (m[1] !== ROUTES_NAME || method !== 'GET') return null;
  const r = m[2].match(/^listas\/visualizarRotaPorPontos2\/([^/]+)\/([^/]+)$/);
  if (r) return json(rota(decodeURIComponent(r[1]), decodeURIComponent(r[2])));
  const routes = { 'lojas/listar': lojasListar, 'filmes/listar': () => ({ Cinema: sessoes(filmes) }),
    'teatro/listar': () => ({ 'peças': sessoes(pecas) }), 'lojas/hasfood': hasFood, 'parse/getBanner': getBanner };
  return routes[m[2]] ? json(routes[m[2]]()) : null;
}

function answer(req, body) {
  const host = (req.headers.host || '').replace(/:\d+$/, '').toLowerCase();
  const urlPath = new URL(req.url, 'https://x').pathname.replace(/\/{2,}/g, '/');
  if (host === 'www.google.com' || host === 'google.com') return [200, '<!doctype html><title>Google</title>ok', 'text/html'];
  if (host === 'api.backend.example') return content(req.method, urlPath);
  if (host === 'www.mall.example') {
    if (urlPath === '/eventos.json') return json(eventosJson());
    if (urlPath === '/news.json') return json(newsJson());
    return urlPath.startsWith('/arquivos/') ? staticFile(host, urlPath) : null;
  }
  if (host === 'apimobpark.mobilicidade.mobi') {
    const call = urlPath.match(/^\/MobParkAPi\/service\.svc\/([A-Za-z]+)$/);
    if (call && req.method === 'POST') {
      const [status, json] = mobpark.handle(call[1], req, Object.fromEntries(new URLSearchParams(body.toString('utf8'))));
      return [status, JSON.stringify(json), 'application/json; charset=utf-8'];
    }
    return urlPath.startsWith('/img/') ? staticFile(host, urlPath) : null;
  }
  return null;
}

const server = https.createServer({ key: fs.readFileSync(path.join(HERE, '..', 'tls', 'server.key')),
  cert: fs.readFileSync(path.join(HERE, '..', 'tls', 'server.crt')) }, (req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    let out;
    try { out = answer(req, Buffer.concat(chunks)); } catch (e) { console.error(e); out = [500, 'stand-in error', 'text/plain']; }
    if (out == null) out = [404, 'not found', 'text/plain'];
    const [status, payload, type] = out;
    res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(payload) });
    res.end(req.method === 'HEAD' ? undefined : payload);
  });
});
const PORT = Number(process.env.WEB_PORT || 443);
server.listen(PORT, process.env.WEB_HOST || '127.0.0.1', () => console.log(`web stand-in ready on https://127.0.0.1:${PORT}/`));
const stop = () => server.close(() => process.exit(0));
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
