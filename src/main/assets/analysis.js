// The question-wise analysis page. QuestionAnalysisFragment loads it, drives it with javascript: calls
// and hears back through the "interface_analysis" bridge (webinterface.JavascriptBridge). It shows one
// question of an attempted test at a time with the user's answer, the correct one and the explanation.
var test = null;
var qs = [];                  // every question in paper order: {q, sec, inSec}
var secStart = [];            // index of each section's first question
var ans = [], results = [], correctGiven = [], claimed = [];
var cur = 0, filesPath = null;

function bridge(name) {
    if (typeof interface_analysis !== 'undefined' && typeof interface_analysis[name] === 'function')
        return interface_analysis[name].apply(interface_analysis, Array.prototype.slice.call(arguments, 1));
}

window.onerror = function (message, source, line) { bridge('log', 'analysis.js:' + line + ' ' + message); };

function el(id) { return document.getElementById(id); }

function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); }

// Site paths in question content point at the test's downloaded files
function local(html) {
    if (filesPath === null) filesPath = bridge('getexternalPath') || '';
    return String(html || '').replace(/src=(["']?)\//g, 'src=$1file://' + filesPath);
}

function given(v) { return v !== undefined && v !== null && v !== '' && v !== 'null' && v !== 'undefined'; }

// "|"-separated values in paper order (the app may leave a trailing "|")
function split(values) { return String(values === undefined || values === null ? '' : values).split('|'); }

// The correct answer the app saved for the attempt, else the paper's own (stored Base64 encoded)
function correct(i) {
    if (given(correctGiven[i])) return String(correctGiven[i]);
    try { return atob(qs[i].q.answer || ''); } catch (e) { return ''; }
}

// Option letters of an answer; several are joined by "," (or "^" as the server sends them)
function letters(a) {
    return a === 'u' ? [] : String(a).toUpperCase().split(/[,^]/).filter(function (x) { return x !== ''; });
}

// 0 unanswered, 1 correct, 2 wrong: as the app sent it, else worked out from the answers
function result(i) {
    var s = Number(results[i]);
    if (given(results[i]) && !isNaN(s)) return s;
    return ans[i] === 'u' ? 0 : letters(ans[i]).join() === letters(correct(i)).join() ? 1 : 2;
}

function type(i) { return parseInt(qs[i].q.ques_type, 10) || 0; }

function getJsonWhole(json) {
    test = typeof json === 'string' ? JSON.parse(json) : json;
    qs = []; secStart = []; ans = []; results = []; correctGiven = []; claimed = [];
    (test.sections || []).forEach(function (s, si) {
        secStart.push(qs.length);
        (s.question_array || []).forEach(function (q, qi) {
            qs.push({q: q, sec: si, inSec: qi});
            ans.push('u');
        });
    });
    show(0);
}

// The user's answers, "u" for unanswered
function getAnsValues(values) {
    split(values).forEach(function (a, i) { if (i < ans.length) ans[i] = given(a) ? a : 'u'; });
    show(cur);
}

function getResultantArray(values) { results = split(values); render(); }

function getCorrectArray(values) { correctGiven = split(values); render(); }

// Draws the current question; no bridge calls
function render() {
    if (!qs.length) return;
    var item = qs[cur].q, s = test.sections[qs[cur].sec], r = result(cur);
    var yours = letters(ans[cur]), key = letters(correct(cur));
    el('head').innerHTML = esc(s.name || '') + ' &middot; Question ' + (cur + 1) + ' of ' + qs.length
        + ' &middot; <span class="st st' + r + '">' + ['Not answered', 'Correct', 'Wrong'][r] + '</span>';
    el('question').innerHTML = local(item.question);
    var html = '';
    (item.options || []).forEach(function (o) {
        var v = String(o.value).toUpperCase(), mine = yours.indexOf(v) >= 0;
        var cls = key.indexOf(v) >= 0 ? ' right' : mine ? ' wrong' : '';
        html += '<div class="opt' + cls + '">' + (mine ? '<span class="you">Your answer</span>' : '')
            + '<b>' + esc(o.value) + '.</b> ' + local(o.text) + '</div>';
    });
    el('options').innerHTML = html;
    el('answers').innerHTML = 'Your answer: ' + (ans[cur] === 'u' ? 'Not answered' : esc(ans[cur]))
        + '<br>Correct answer: ' + esc(correct(cur) || '-')
        + (claimed[cur] ? '<br><i>You asked for your answer to be marked as correct.</i>' : '');
    el('explanation').innerHTML = item.explanation ? '<b>Explanation</b><br>' + local(item.explanation) : '';
}

// Moves to question i and tells the app which question is on screen and what it carries
function show(i) {
    if (!qs.length) return;
    cur = Math.max(0, Math.min(Number(i) || 0, qs.length - 1));
    render();
    var item = qs[cur].q, t = type(cur), a = ans[cur] === 'u' ? '' : ans[cur];
    bridge('hideComponents');
    bridge('setQuestionId', String(item.question_id));
    bridge('setQuestionType', t);
    bridge('questionChanged', qs[cur].sec, qs[cur].inSec);
    if (item.passage) bridge('showPassageTextField');
    if (t === 3 || t === 76) bridge('descriptiveQue', a);
    if (t === 10) bridge('setupFractionQue', a.replace(/,/g, '^'));   // saved answers have "^" turned to ","
    bridge('scroll');
}

function next() {
    if (!qs.length) return;
    if (cur < qs.length - 1) show(cur + 1);
    else bridge('showToast', 'This is the last question');
}

function back() {
    if (!qs.length) return;
    if (cur > 0) show(cur - 1);
    else bridge('showToast', 'This is the first question');
}

// The app keeps its own counters; the question list ends with questionView(section, inSection)
function updateSectionCounter(s) {}

function questionInSection(s) {}

function updateAnsCounter(q) {}

function updateInSectionCounter(sq) {}

function questionView(s, sq) {
    if (qs.length && secStart[Number(s)] !== undefined) show(secStart[Number(s)] + Number(sq));
}

// A paper carries its questions in one language only, so there is nothing to switch
function toggleLanguage(lang) {}

function sectionTrack() { bridge('openSectionTrack'); }

function questionTrack(s) { bridge('openQuestionTrack', Number(s) || 0); }

function showPassage() {
    if (qs.length && qs[cur].q.passage) bridge('showPassageDialog', local(qs[cur].q.passage));
}

// The server took the user's request to mark the current question's answer as correct
function markAsCorrectQuestionView() {
    if (!qs.length) return;
    claimed[cur] = true;
    render();
}
