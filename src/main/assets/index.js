// The test platform's question page. The app drives it with javascript: calls (TestViewFragment, and
// ChallengeTestFragment, which loads the same page) and hears back through the "interface_obj" bridge
// (JsBridge, or QuizWebInterface for challenges). Answers are option letters, "u" when unanswered.
var test = null, review = false, challenge = false, filesPath = null;
var qs = [];                  // every question in paper order: {q, sec, inSec}
var secStart = [];            // index of each section's first question
var ans = [], marked = [], time = [];
var cur = 0, section = 0, inSection = 0;

function has(name) {
    return typeof interface_obj !== 'undefined' && typeof interface_obj[name] === 'function';
}

// Calls a bridge method when the bridge in use has it
function bridge(name) {
    if (has(name)) return interface_obj[name].apply(interface_obj, Array.prototype.slice.call(arguments, 1));
}

window.onerror = function (message, source, line) { bridge('log', 'index.js:' + line + ' ' + message); };

function el(id) { return document.getElementById(id); }

function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); }

// Site paths in question content point at the test's downloaded files, as the app's rewriteUrls does
function local(html) {
    if (filesPath === null) filesPath = bridge('getexternalPath') || '';
    return String(html || '').replace(/src=(["']?)\//g, 'src=$1file://' + filesPath);
}

// The correct answer is stored Base64 encoded
function correct(i) {
    try { return atob(qs[i].q.answer || ''); } catch (e) { return ''; }
}

// 0 unanswered, 1 correct, 2 wrong
function result(i) {
    return ans[i] === 'u' ? 0 : ans[i].toUpperCase() === correct(i).toUpperCase() ? 1 : 2;
}

function switchable() { return String(test.allow_section_switch) !== '0'; }

function questionId(i) { return String(qs[i].q.question_id); }

function getJsonWhole(json, isReview) {
    test = typeof json === 'string' ? JSON.parse(json) : json;
    review = isReview === true || isReview === 'true';
    challenge = has('saveScoreNew');
    qs = [];
    secStart = [];
    ans = [];
    marked = [];
    time = [];
    test.sections.forEach(function (s, si) {
        secStart.push(qs.length);
        (s.question_array || []).forEach(function (q, qi) {
            qs.push({q: q, sec: si, inSec: qi});
            ans.push('u');
            marked.push(false);
            time.push(0);
        });
    });
    show(0);
}

// Answers saved earlier (resume), "|"-separated in paper order
function getAnsValues(values) {
    String(values || '').split('|').forEach(function (a, i) {
        if (i < ans.length && a !== '' && a !== 'null') ans[i] = a;
    });
    render();
}

// Marks saved earlier, "0|1|..." in paper order
function setMarkedQues(values) {
    if (typeof values !== 'string') return;
    values.split('|').forEach(function (m, i) {
        if (i < marked.length) marked[i] = m === '1';
    });
    render();
}

// Draws the current question; no bridge calls
function render() {
    if (!qs.length) return;
    var item = qs[cur].q, s = test.sections[qs[cur].sec];
    el('head').innerHTML = esc(s.name) + ' &middot; Question ' + (cur + 1) + ' of ' + qs.length
        + (marked[cur] ? ' <span id="flag">&#9873; Marked</span>' : '');
    el('question').innerHTML = local(item.question);
    var html = '', key = correct(cur).toUpperCase();
    (item.options || []).forEach(function (o, k) {
        var cls = ans[cur] === o.value ? ' sel' : '';
        if (review) cls = o.value.toUpperCase() === key ? ' right' : cls ? ' wrong' : '';
        html += '<label class="opt' + cls + '" onclick="choose(' + k + ')"><b>' + esc(o.value) + '.</b> ' + local(o.text) + '</label>';
    });
    el('options').innerHTML = html;
    el('explanation').innerHTML = review && item.explanation ? 'Answer: ' + esc(key) + '<br>' + local(item.explanation) : '';
}

// Moves to question i and tells the app where the test stands
function show(i) {
    if (!qs.length) return;
    cur = Math.max(0, Math.min(i, qs.length - 1));
    section = qs[cur].sec;
    inSection = qs[cur].inSec;
    render();
    var item = qs[cur].q, last = cur === qs.length - 1;
    bridge('hideComponents');
    if (item.passage) bridge('showPassageTextField');
    bridge('enableDisableBackButton', cur > 0 && (inSection > 0 || switchable()));
    bridge('setNextButtonText', last ? 'Submit' : 'Next');
    bridge('setSectionEndReached', inSection === test.sections[section].question_array.length - 1);
    bridge('setSubmitOnNext', last);
    bridge('saveInDB', cur, section, inSection);
    bridge('quesNotVisited', Number(item.question_id), section, inSection);
    bridge('setQueText', (cur + 1) + ' of ' + qs.length);
    bridge('setQuesMark', marked[cur]);
    bridge('scroll');
}

// An option was tapped; tapping the chosen one again clears it
function choose(k) {
    if (review || !qs.length) return;
    var v = qs[cur].q.options[k].value;
    ans[cur] = ans[cur] === v ? 'u' : v;
    bridge('setSelectedOption', ans[cur]);
    bridge('saveResumeState', ans[cur], marked[cur], questionId(cur), time[cur]);
    if (challenge) {
        bridge('saveScoreNew', ans[cur], result(cur) === 1, correct(cur), false, ans[cur] === 'u' ? 0 : k + 1);
        var r = score();
        bridge('saveScore', r.correct, r.attempted - r.correct, r.marks, r.marks);
    }
    render();
}

function timeTicked() {
    if (qs.length) time[cur]++;
}

// Keeps the current question's answer, mark and time for a resume
function saveScore() {
    if (qs.length) bridge('saveResumeState', ans[cur], marked[cur], questionId(cur), time[cur]);
}

function next() {
    if (!qs.length) return;
    saveScore();
    if (cur === qs.length - 1) bridge('finishInBetween');
    else show(cur + 1);
}

function back() {
    if (!qs.length || cur === 0 || (inSection === 0 && !switchable())) return;
    saveScore();
    if (inSection === 0) bridge('setLastQuestionIndex', section - 1);
    show(cur - 1);
}

function mark(q, flag) {
    q = Number(q);
    if (q < 0 || q >= qs.length) return;
    marked[q] = flag === true || flag === 'true';
    bridge('saveResumeState', ans[q], marked[q], questionId(q), time[q]);
    if (q === cur) render();
}

function updateSectionCounter(s) { section = Number(s); }

function questionInSection(s) { section = Number(s); }

function updateAnsCounter(q) { cur = Number(q); }

function updateInSectionCounter(sq) { inSection = Number(sq); }

function questionView(s, sq) {
    if (qs.length) show(secStart[Number(s)] + Number(sq));
}

function resumeTest(q, s, sq) {
    if (qs.length) show(Number(q));
}

// A paper carries its questions in one language only, so there is nothing to switch
function toggleLanguage(lang) {
}

// The question palette; the challenge bridge takes the current question instead of the section
function questionTrack(s) {
    bridge('openQuestionTrack', challenge ? cur : Number(s));
}

function showPassage() {
    if (qs.length && qs[cur].q.passage) bridge('showPassageDialog', local(qs[cur].q.passage));
}

function saveAndExit() {
    saveScore();
    if (qs.length) bridge('saveInDB', cur, section, inSection);
    bridge('finish');
}

// Sums the paper: per question result and marks (+section correct, -section incorrect)
function score() {
    var r = {total: 0, attempted: 0, correct: 0, marks: 0, results: [], marksEach: [], sections: []};
    test.sections.forEach(function () { r.sections.push({attempted: 0, correct: 0, marks: 0}); });
    qs.forEach(function (item, i) {
        var s = test.sections[item.sec], res = result(i);
        var m = res === 1 ? Number(s.correct) : res === 2 ? -Number(s.incorrect) : 0;
        r.total += Number(s.correct);
        r.results.push(res);
        r.marksEach.push(m);
        r.marks += m;
        r.sections[item.sec].marks += m;
        if (res !== 0) { r.attempted++; r.sections[item.sec].attempted++; }
        if (res === 1) { r.correct++; r.sections[item.sec].correct++; }
    });
    return r;
}

// The app stores the summary, then asks for the details through saveTestDetails()
function calculateResult() {
    if (!qs.length) return;
    var r = score();
    if (challenge) {
        var spent = time.reduce(function (a, b) { return a + b; }, 0);
        bridge('saveTestInfo', qs.length, r.attempted, r.correct, test.sections.length, spent, r.total ? 100 * r.marks / r.total : 0);
    } else {
        bridge('saveTestInfo', test.sections.length, qs.length, Math.round(r.total), r.attempted, r.correct, r.marks);
    }
}

function saveTestDetails() {
    var r = score();
    if (challenge) {
        var s = test.sections;
        bridge('saveTestDetails', s.length,
            s.map(function (x, i) { return Number(x.subject_id) || i + 1; }),
            s.map(function (x) { return String(x.name); }),
            r.sections.map(function (x) { return x.attempted + ' attempted'; }),
            s.map(function (x, i) { return String(x.section_no || i + 1); }),
            s.map(function (x) { return x.question_array.length; }),
            r.sections.map(function (x) { return x.correct; }),
            r.sections.map(function (x) { return String(x.marks); }));
        return;
    }
    bridge('saveTestDetails', qs.length, time.slice(),
        qs.map(function (item, i) { return questionId(i); }),
        ans.slice(),
        r.results.map(String),
        qs.map(function (item, i) { return i + 1; }),
        qs.map(function (item) { return Number(test.sections[item.sec].section_no) || item.sec + 1; }),
        r.marksEach.map(String));
}
