// Die Oberfläche des Osiris-Fensters: schickt Begehren über osirisSende, zeigt, was über osirisEmpfang kommt.
var $ = function (id) { return document.getElementById(id); };
var alle = function (sel) { return Array.prototype.slice.call(document.querySelectorAll(sel)); };
var chat = '', erste = '', antwort = null, ordner = '';

function sende(o, still) {
  if (!still) alle('.fehler').forEach(function (e) { e.textContent = ''; });
  if (!still) $('hinweis').hidden = true;
  window.osirisSende(JSON.stringify(o));
}
window.osirisStart = function () { sende({ art: 'start' }); };

function klick(el, f) { el.addEventListener('click', f); }
function enter(e) { return e.key === 'Enter' || e.keyCode === 13; }
function knopf(sel, o) { alle(sel).forEach(function (el) { klick(el, function () { sende(o); }); }); }
function neu(tag, text, klasse) {
  var e = document.createElement(tag);
  if (text) e.textContent = text;
  if (klasse) e.className = klasse;
  return e;
}

// Text mit anklickbaren Links (http/https) und Dateiverweisen (pfad:zeile).
function fuelle(el, text) {
  el.textContent = '';
  var re = /(https?:\/\/[^\s<>"'`)\]“”„]*[^\s<>"'`)\]“”„.,;:!?])|([\w.\/\\-]+\.\w+):(\d+)(?:-\d+)?/g, ab = 0, m;
  while ((m = re.exec(text))) {
    el.appendChild(document.createTextNode(text.slice(ab, m.index)));
    var v = neu('span', m[0], 'verweis');
    v.onclick = m[1] ? sende.bind(null, { art: 'link', url: m[1] })
      : sende.bind(null, { art: 'datei', pfad: m[2], zeile: +m[3] });
    el.appendChild(v);
    ab = re.lastIndex;
  }
  el.appendChild(document.createTextNode(text.slice(ab)));
}

function nachricht(wer, text) {
  var d = neu('div', '', 'nachricht ' + wer), t = neu('div');
  d.appendChild(t);
  d.text = function (s) { d.roh = s; fuelle(t, s); };
  d.text(text || '');
  if (wer === 'claude') {
    var k = neu('button', 'Kopieren');
    klick(k, function () { sende({ art: 'kopiere', text: d.roh }); });
    d.appendChild(k);
  }
  $('nachrichten').appendChild(d);
  d.scrollIntoView(false);
  return d;
}

function inhalt(m) {
  var c = m && m.content;
  if (typeof c === 'string') return c;
  return (c || []).filter(function (x) { return x.type === 'text'; })
    .map(function (x) { return x.text; }).join('');
}

// ---- Steuerelemente → Java ----
klick($('zahnrad'), function () { $('einstellungen').hidden = !$('einstellungen').hidden; });
alle('[data-reiter]').forEach(function (b) {
  klick(b, function () {
    alle('.reiter').forEach(function (r) { r.hidden = r.id !== 'r-' + b.dataset.reiter; });
  });
});
klick($('anmelden'), function () { sende({ art: 'anmelden', email: $('email').value, passwort: $('passwort').value }); });
klick($('lizenz'), function () { sende({ art: 'lizenz', nummer: $('nummer').value }); });
alle('.abmelden').forEach(function (b) { klick(b, function () { $('email').value = ''; sende({ art: 'abmelden' }); }); });
knopf('.kontoseite', { art: 'kontoseite' });
knopf('.cli-waehlen', { art: 'cliWaehlen' });
knopf('#pruefen', { art: 'claudePruefen' });
klick($('befehl-kopieren'), function () { sende({ art: 'kopiere', text: $('claude-befehl').firstChild.textContent }); });
knopf('#chats-holen', { art: 'chats' });
knopf('#auswahl', { art: 'auswahl' });
knopf('#stopp', { art: 'stopp' });
klick($('neu'), function () { chat = ''; erste = ''; $('nachrichten').textContent = ''; zeigeChats(); });
function senden() {
  var t = $('eingabe').value;
  if (!t.trim()) return;
  if (!chat) erste = erste || t;
  nachricht('du', t);
  $('eingabe').value = '';
  $('eingefuegt').textContent = '';
  sende({ art: 'senden', text: t, chat: chat });
}
klick($('senden'), senden);
$('eingabe').addEventListener('keydown', function (e) {
  if (enter(e) && !e.shiftKey) { e.preventDefault(); senden(); }
});
alle('[data-schluessel]').forEach(function (f) {
  f.addEventListener('change', function () {
    sende({ art: 'einstellung', schluessel: f.dataset.schluessel, wert: f.type === 'checkbox' ? f.checked : f.value });
  });
});
knopf('#ub-liste', { art: 'ubListe' });
knopf('#ub-zeigen', { art: 'ubZeigen' });
knopf('#ub-waehlen', { art: 'ubWaehlen' });
klick($('ub-neu'), function () { sende({ art: 'ubNeu', ordner: ordner, name: $('ub-name').value }); $('ub-name').value = ''; });
$('ub-suche').addEventListener('keydown', function (e) {
  if (enter(e)) sende({ art: 'ubSuche', text: $('ub-suche').value });
});

// ---- Java → Anzeige ----
var liste = [];
function zeigeChats() {
  var ul = $('chats');
  ul.textContent = '';
  liste.forEach(function (c) {
    var li = neu('li', '', c.id === chat ? 'an' : ''), x = neu('button', '×');
    li.appendChild(neu('span', c.titel));
    li.appendChild(neu('small', new Date(c.zeit).toLocaleString('de-DE')));
    li.appendChild(x);
    x.title = 'Vergessen';
    klick(li, function () { sende({ art: 'chatLaden', id: c.id }); });
    klick(x, function (e) { e.stopPropagation(); sende({ art: 'chatVergessen', id: c.id }); });
    ul.appendChild(li);
  });
}

function baum(kinder) {
  var ul = neu('ul');
  kinder.forEach(function (k) {
    var li = neu('li'), s = neu('span', k.name, k.ordner ? 'ordner' : '');
    li.appendChild(s);
    klick(s, function () {
      if (!k.ordner) return sende({ art: 'ubOeffnen', pfad: k.pfad });
      alle('#ub-baum .gewaehlt').forEach(function (g) { g.classList.remove('gewaehlt'); });
      ordner = ordner === k.pfad ? '' : k.pfad;
      if (ordner) s.classList.add('gewaehlt');
      $('ub-ordner').textContent = ordner || '(oberster Ordner)';
    });
    if (k.ordner) li.appendChild(baum(k.kinder || []));
    ul.appendChild(li);
  });
  return ul;
}

function zeile(json) {
  var o;
  try { o = JSON.parse(json); } catch (e) { return; }
  if (o.session_id && o.session_id !== chat) {
    chat = o.session_id;
    sende({ art: 'chatMerken', id: chat, titel: erste }, true);
  }
  if (!antwort) antwort = nachricht('claude', '');
  var e = o.type === 'stream_event' ? o.event || {} : o;
  if (e.type === 'content_block_delta' && e.delta && e.delta.type === 'text_delta') {
    antwort.laufend = (antwort.laufend || '') + e.delta.text;
  } else if (o.type === 'assistant') {
    var t = inhalt(o.message);
    if (t) antwort.fertig = (antwort.fertig ? antwort.fertig + '\n\n' : '') + t;
    antwort.laufend = '';
  } else if (o.type === 'result') {
    if (!antwort.fertig && !antwort.laufend && typeof o.result === 'string') antwort.fertig = o.result;
  } else return;
  antwort.text((antwort.fertig || '') + (antwort.fertig && antwort.laufend ? '\n\n' : '') + (antwort.laufend || ''));
}

var GRUENDE = {
  'cli-fehlt': 'Claude Code wurde nicht gefunden. Installiere es oder wähle die CLI aus.',
  zeit: 'Claude Code hat nicht rechtzeitig geantwortet.',
  abgemeldet: 'Claude Code ist nicht angemeldet. Melde dich im Terminal an mit:'
};

var EMPFANG = {
  thema: function (m) {
    document.body.classList.toggle('dunkel', !!m.dunkel);
    if (m.akzent) document.body.style.setProperty('--akzent', m.akzent);
  },
  einstellungen: function (m) {
    var w = m.werte;
    alle('[data-schluessel]').forEach(function (f) {
      var v = w[f.dataset.schluessel];
      if (f.type === 'checkbox') f.checked = !!v; else f.value = v == null ? '' : v;
    });
    alle('.wer').forEach(function (e) { e.textContent = w.email ? (w.name ? w.name + ' ' : '') + '<' + w.email + '>' : 'nicht angemeldet'; });
    if (w.email) $('email').value = w.email;
    $('projekt').textContent = w.projekt || '';
    $('ub-wurzel').textContent = w.ultrabrainWurzel || '';
  },
  ansicht: function (m) {
    alle('.ansicht').forEach(function (s) { s.hidden = s.id !== 'v-' + m.ansicht; });
    document.body.classList.toggle('haupt', m.ansicht === 'haupt');
    if (m.ansicht === 'anmelden') $('passwort').value = '';
    if (m.hinweis) EMPFANG.hinweis({ text: m.hinweis });
    if (m.ansicht === 'claude') {
      $('claude-grund').textContent = GRUENDE[m.grund] || m.grund || '';
      $('claude-befehl').hidden = !m.befehl;
      $('claude-befehl').firstChild.textContent = m.befehl || '';
      $('claude-pfad').textContent = m.pfad ? 'CLI: ' + m.pfad : '';
    }
    if (m.ansicht === 'haupt') $('weg').textContent = m.weg ? 'Claude Code: ' + m.weg : '';
  },
  fehler: function (m) { ($('f-' + m.wo) || $('f-allgemein')).textContent = m.text; },
  hinweis: function (m) { $('hinweis').textContent = m.text; $('hinweis').hidden = false; },
  chats: function (m) { liste = m.liste || []; zeigeChats(); },
  verlauf: function (m) {
    chat = m.id; erste = ''; antwort = null;
    $('nachrichten').textContent = '';
    (m.zeilen || []).forEach(function (z) {
      var o;
      try { o = JSON.parse(z); } catch (e) { return; }
      var t = inhalt(o.message);
      if (!t || (o.type !== 'user' && o.type !== 'assistant')) return;
      if (o.type === 'user') erste = erste || t;
      nachricht(o.type === 'user' ? 'du' : 'claude', t);
    });
    zeigeChats();
  },
  claudeStart: function () { antwort = null; $('stopp').hidden = false; },
  claude: function (m) { zeile(m.zeile); },
  claudeEnde: function (m) {
    $('stopp').hidden = true;
    var zusatz = m.gestoppt ? 'angehalten' : m.fehler ? 'Fehler (' + m.code + '): ' + m.fehler : '';
    if (zusatz) {
      if (!antwort) antwort = nachricht('claude', '');
      antwort.text((antwort.roh ? antwort.roh + '\n\n' : '') + '[' + zusatz + ']');
    }
    antwort = null;
    zeigeChats();
  },
  auswahl: function (m) {
    if (m.leer) return EMPFANG.hinweis({ text: 'Kein Editor offen – nichts einzufügen.' });
    var ref = m.pfad + ':' + m.von + (m.bis !== m.von ? '-' + m.bis : '');
    var t = m.text == null ? ref + '\n' : ref + '\n```' + (m.sprache || '') + '\n' + m.text + '\n```\n';
    var e = $('eingabe');
    e.value += (e.value && !/\n$/.test(e.value) ? '\n' : '') + t;
    fuelle($('eingefuegt'), 'Eingefügt: ' + ref);
    e.focus();
  },
  ultrabrain: function (m) {
    var b = m.baum, d = $('ub-baum');
    d.textContent = '';
    $('ub-wurzel').textContent = b.wurzel;
    if (!b.da) d.appendChild(neu('p', 'Der Notizordner ' + b.wurzel + ' fehlt noch. Lege eine Notiz an oder wähle einen Ordner.', 'hinweis'));
    else if (!b.kinder.length) d.appendChild(neu('p', 'Noch keine Notizen.'));
    else d.appendChild(baum(b.kinder));
    ordner = '';
    $('ub-ordner').textContent = '(oberster Ordner)';
  },
  ubTreffer: function (m) {
    var ul = $('ub-treffer');
    ul.textContent = '';
    if (!m.liste.length) ul.appendChild(neu('li', 'Keine Treffer.'));
    m.liste.forEach(function (t) {
      var li = neu('li');
      li.appendChild(neu('b', t.name));
      li.appendChild(neu('span', t.zeile));
      klick(li, function () { sende({ art: 'ubOeffnen', pfad: t.pfad }); });
      ul.appendChild(li);
    });
  }
};

window.osirisEmpfang = function (m) { if (EMPFANG[m.art]) EMPFANG[m.art](m); };
