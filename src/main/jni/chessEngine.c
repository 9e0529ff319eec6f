/*
 * chessEngine.c - native chess engine behind dorvebex.games.turnBasedGames.chess.ChessEngine.
 *
 * Board (as in ChessBoard): 64 cells, index y*8+x, x=0 is the h-file, y=0 is rank 1; codes -1 empty,
 * 0..5 player 0's pawn rook knight bishop queen king, 6..11 the same for player 1. Player 0 starts
 * on y=0..1 and its pawns move towards y=7.
 * Move code: src | dest<<8 | promote<<16, promote 0 or 1..4 = rook knight bishop queen (added to the
 * pawn code, as ChessBoard.applyMove does).
 *
 * One engine per process: the state is static. Foreground searches (getMove) run on the caller's
 * thread; the background analysis runs in runEngine on the engine's own thread.
 * Build: gcc -shared -fPIC -O2 -Wall -Werror -pthread -I$JAVA_HOME/include
 *        -I$JAVA_HOME/include/linux -o libchessEngine.so chessEngine.c
 */
#define _POSIX_C_SOURCE 200809L /* clock_gettime, strdup, strtok_r */
#include <jni.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNIFN(name) Java_dorvebex_games_turnBasedGames_chess_ChessEngine_##name

enum { PAWN, ROOK, KNIGHT, BISHOP, QUEEN, KING };
/* Results of internalCheckWinDrawLose (GameEngine.PLAYING, WIN, LOSE, DRAW). */
enum { PLAYING = 0, WIN = 1, LOSE = 2, DRAW = 3 };

#define EMPTY     (-1)
#define NO_EP     (-2)
#define MAXMOVES  256
#define MAXPLY    64     /* deepest ply searched, quiescence included */
#define MAXDEPTH  64     /* depth limit of the background analysis */
#define INF       32000
#define MATE      30000  /* score of mating now; mate in n plies scores MATE - n */
#define BG_MS     5000   /* background analysis time cap per position */

typedef struct {
	signed char sq[64];
	unsigned char castle[4]; /* player*2+side: side 0 = rook on x=0, side 1 = rook on x=7 */
	signed char ep;          /* column of a pawn just pushed two squares, NO_EP when none */
	unsigned char stm;       /* player to move, 0 or 1 */
	signed char king[2];     /* king squares, -1 when missing */
} Pos;

static const int KN[8][2] = { {1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2} };
/* 0..3 orthogonal (rook), 4..7 diagonal (bishop) */
static const int DIRS[8][2] = { {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1} };
static const int CORNER[4] = { 0, 7, 56, 63 }; /* rook squares, indexed like Pos.castle */
static const int VAL[6] = { 100, 500, 320, 330, 900, 0 };
static const int PHASE[6] = { 0, 2, 1, 1, 4, 0 };

#define ON(x, y) ((unsigned)(x) < 8 && (unsigned)(y) < 8)
#define OWNER(pc) ((pc) / 6)
#define TYPE(pc) ((pc) % 6)

static int pst[12][64];  /* material + placement, from the piece owner's point of view */
static int kend[2][64];  /* king placement in the endgame (pst holds the middlegame one) */

/* ------------------------------------------------------------------ board */

static void start_pos(Pos *p)
{
	static const signed char back[8] = { ROOK, KNIGHT, BISHOP, KING, QUEEN, BISHOP, KNIGHT, ROOK };
	int x;
	memset(p->sq, EMPTY, sizeof p->sq);
	for (x = 0; x < 8; x++) {
		p->sq[x] = back[x];
		p->sq[8 + x] = PAWN;
		p->sq[48 + x] = 6 + PAWN;
		p->sq[56 + x] = 6 + back[x];
	}
	memset(p->castle, 1, sizeof p->castle);
	p->ep = NO_EP;
	p->stm = 0;
	p->king[0] = 3;
	p->king[1] = 59;
}

static int same_pos(const Pos *a, const Pos *b)
{
	return !memcmp(a->sq, b->sq, 64) && !memcmp(a->castle, b->castle, 4) && a->ep == b->ep && a->stm == b->stm;
}

/* Is square s attacked by player 'by'? */
static int attacked(const Pos *p, int s, int by)
{
	int x = s & 7, y = s >> 3, base = by * 6, i, py = by ? y + 1 : y - 1;
	if (py >= 0 && py < 8 && ((x > 0 && p->sq[py * 8 + x - 1] == base + PAWN) || (x < 7 && p->sq[py * 8 + x + 1] == base + PAWN)))
		return 1;
	for (i = 0; i < 8; i++) {
		int nx = x + KN[i][0], ny = y + KN[i][1];
		if (ON(nx, ny) && p->sq[ny * 8 + nx] == base + KNIGHT)
			return 1;
		nx = x + DIRS[i][0];
		ny = y + DIRS[i][1];
		if (ON(nx, ny) && p->sq[ny * 8 + nx] == base + KING)
			return 1;
	}
	for (i = 0; i < 8; i++) {
		int slider = base + (i < 4 ? ROOK : BISHOP), nx = x + DIRS[i][0], ny = y + DIRS[i][1];
		for (; ON(nx, ny); nx += DIRS[i][0], ny += DIRS[i][1]) {
			int q = p->sq[ny * 8 + nx];
			if (q != EMPTY) {
				if (q == slider || q == base + QUEEN)
					return 1;
				break;
			}
		}
	}
	return 0;
}

static int in_check(const Pos *p)
{
	return p->king[p->stm] >= 0 && attacked(p, p->king[p->stm], p->stm ^ 1);
}

/* After make(): was the move legal (the mover's king is not attacked)? */
static int legal_after(const Pos *p)
{
	int me = p->stm ^ 1;
	return p->king[me] < 0 || !attacked(p, p->king[me], p->stm);
}

#define ADD(m) do { if (n < MAXMOVES) mv[n++] = (m); } while (0)

/* Pseudo-legal moves of the player to move (castling fully checked); caponly: captures and
 * promotions only. Returns the count. */
static int gen(const Pos *p, int *mv, int caponly)
{
	int n = 0, s, me = p->stm, base = me * 6, i, k;
	for (s = 0; s < 64; s++) {
		int pc = p->sq[s], x = s & 7, y = s >> 3, t;
		if (pc < base || pc >= base + 6)
			continue;
		t = pc - base;
		if (t == PAWN) {
			int dy = me ? -1 : 1, ny = y + dy, last = me ? 0 : 7, dx;
			if (!ON(x, ny))
				continue;
			if (p->sq[ny * 8 + x] == EMPTY) {
				if (ny == last)
					for (k = 4; k >= 1; k--)
						ADD(s | (ny * 8 + x) << 8 | k << 16);
				else if (!caponly) {
					ADD(s | (ny * 8 + x) << 8);
					if (y == (me ? 6 : 1) && p->sq[(ny + dy) * 8 + x] == EMPTY)
						ADD(s | ((ny + dy) * 8 + x) << 8);
				}
			}
			for (dx = -1; dx <= 1; dx += 2) {
				int nx = x + dx, d = ny * 8 + nx, q;
				if (!ON(nx, ny))
					continue;
				q = p->sq[d];
				if (q != EMPTY && OWNER(q) != me) {
					if (ny == last)
						for (k = 4; k >= 1; k--)
							ADD(s | d << 8 | k << 16);
					else
						ADD(s | d << 8);
				} else if (q == EMPTY && nx == p->ep && y == (me ? 3 : 4) && p->sq[y * 8 + nx] == (6 - base) + PAWN)
					ADD(s | d << 8);
			}
		} else if (t == KNIGHT || t == KING) {
			const int (*dir)[2] = t == KNIGHT ? KN : DIRS;
			for (i = 0; i < 8; i++) {
				int nx = x + dir[i][0], ny = y + dir[i][1], q;
				if (!ON(nx, ny))
					continue;
				q = p->sq[ny * 8 + nx];
				if (q == EMPTY ? !caponly : OWNER(q) != me)
					ADD(s | (ny * 8 + nx) << 8);
			}
			if (t == KING && !caponly && s == (me ? 59 : 3)) {
				int r = me ? 56 : 0, opp = me ^ 1;
				if (p->castle[me * 2] && p->sq[r] == base + ROOK && p->sq[r + 1] == EMPTY && p->sq[r + 2] == EMPTY
				    && !attacked(p, r + 3, opp) && !attacked(p, r + 2, opp) && !attacked(p, r + 1, opp))
					ADD(s | (r + 1) << 8);
				if (p->castle[me * 2 + 1] && p->sq[r + 7] == base + ROOK && p->sq[r + 4] == EMPTY && p->sq[r + 5] == EMPTY
				    && p->sq[r + 6] == EMPTY && !attacked(p, r + 3, opp) && !attacked(p, r + 4, opp) && !attacked(p, r + 5, opp))
					ADD(s | (r + 5) << 8);
			}
		} else {
			int d0 = t == BISHOP ? 4 : 0, d1 = t == ROOK ? 4 : 8;
			for (i = d0; i < d1; i++) {
				int nx = x + DIRS[i][0], ny = y + DIRS[i][1];
				for (; ON(nx, ny); nx += DIRS[i][0], ny += DIRS[i][1]) {
					int q = p->sq[ny * 8 + nx];
					if (q == EMPTY) {
						if (!caponly)
							ADD(s | (ny * 8 + nx) << 8);
						continue;
					}
					if (OWNER(q) != me)
						ADD(s | (ny * 8 + nx) << 8);
					break;
				}
			}
		}
	}
	return n;
}

/* Plays move m exactly as ChessBoard.applyMove does (including when the en passant column is set:
 * only when an opposing pawn stands beside the pushed one); every corner touched clears its own
 * castle flag. */
static void make(Pos *p, int m)
{
	int from = m & 63, to = (m >> 8) & 63, pc = p->sq[from], me = p->stm, fx = from & 7, tx = to & 7, i;
	p->ep = NO_EP;
	p->sq[from] = EMPTY;
	if (pc >= 0 && TYPE(pc) == KING) {
		p->king[me] = to;
		if (fx - tx == 2) {
			p->sq[from - fx] = EMPTY;
			p->sq[to + 1] = pc - 4;
		} else if (tx - fx == 2) {
			p->sq[from - fx + 7] = EMPTY;
			p->sq[to - 1] = pc - 4;
		}
		p->castle[me * 2] = p->castle[me * 2 + 1] = 0;
	} else if (pc >= 0 && TYPE(pc) == PAWN) {
		if (fx != tx && p->sq[to] == EMPTY)
			p->sq[(from & ~7) + tx] = EMPTY;
		if (to - from == 16 || from - to == 16)
			if ((tx < 7 && p->sq[to + 1] == 6 - pc) || (tx > 0 && p->sq[to - 1] == 6 - pc))
				p->ep = fx;
	}
	p->sq[to] = pc + ((m >> 16) & 0xFF);
	for (i = 0; i < 4; i++)
		if (from == CORNER[i] || to == CORNER[i])
			p->castle[i] = 0;
	p->stm ^= 1;
}

static int legal_moves(const Pos *p, int *mv)
{
	int all[MAXMOVES], n = gen(p, all, 0), i, k = 0;
	for (i = 0; i < n; i++) {
		Pos c = *p;
		make(&c, all[i]);
		if (legal_after(&c))
			mv[k++] = all[i];
	}
	return k;
}

static int bare_kings(const Pos *p)
{
	int s;
	for (s = 0; s < 64; s++)
		if (p->sq[s] != EMPTY && TYPE(p->sq[s]) != KING)
			return 0;
	return 1;
}

/* ------------------------------------------------------------------ evaluation */

static void init_tables(void)
{
	static const int padv[8] = { 0, 0, 5, 10, 20, 35, 60, 0 };
	int s;
	for (s = 0; s < 64; s++) {
		int x = s & 7, y = s >> 3, cx = x < 4 ? x : 7 - x, cy = y < 4 ? y : 7 - y, c = cx + cy, t;
		pst[PAWN][s] = VAL[PAWN] + padv[y] + (cx == 3 ? (y == 1 ? -10 : y <= 4 ? 15 : 0) : 0);
		pst[ROOK][s] = VAL[ROOK] + (y == 6 ? 20 : 0) + (cx == 3 ? 5 : 0);
		pst[KNIGHT][s] = VAL[KNIGHT] + 8 * c - 25;
		pst[BISHOP][s] = VAL[BISHOP] + 4 * c - 10;
		pst[QUEEN][s] = VAL[QUEEN] + 2 * c - 5;
		pst[KING][s] = y == 0 ? (cx <= 1 ? 25 : cx == 2 ? 10 : 0) : -10 - 10 * (y < 4 ? y : 4);
		kend[0][s] = 8 * c - 24;
		for (t = 0; t < 6; t++)
			pst[6 + t][s ^ 56] = pst[t][s];
		kend[1][s ^ 56] = kend[0][s];
	}
}

/* Static score in centipawns from the point of view of the player to move. */
static int eval(const Pos *p)
{
	int s, score = 0, kmid = 0, kend_sc = 0, phase = 0;
	for (s = 0; s < 64; s++) {
		int pc = p->sq[s], sign;
		if (pc == EMPTY)
			continue;
		sign = pc < 6 ? 1 : -1;
		if (TYPE(pc) == KING) {
			kmid += sign * pst[pc][s];
			kend_sc += sign * kend[OWNER(pc)][s];
		} else {
			score += sign * pst[pc][s];
			phase += PHASE[TYPE(pc)];
		}
	}
	if (phase > 24)
		phase = 24;
	score += (kmid * phase + kend_sc * (24 - phase)) / 24;
	return p->stm ? -score : score;
}

/* ------------------------------------------------------------------ search */

typedef struct {
	atomic_int *stop;        /* set by another thread to abort */
	long long deadline;      /* ms, monotonic clock */
	long nodes;
	int aborted;
	int killer[MAXPLY][2];
	int hist[12][64];
} Search;

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static int poll_abort(Search *S)
{
	if (!S->aborted && (++S->nodes & 1023) == 0 && (atomic_load(S->stop) || now_ms() >= S->deadline))
		S->aborted = 1;
	return S->aborted;
}

/* Sort keys: captures (most valuable victim, least valuable attacker) and promotions, killers,
 * then history. */
static void score_moves(const Search *S, const Pos *p, const int *mv, int *sc, int n, int ply)
{
	int i;
	for (i = 0; i < n; i++) {
		int m = mv[i], from = m & 63, to = (m >> 8) & 63, pc = p->sq[from], vic = p->sq[to], pr = (m >> 16) & 0xFF;
		if (vic == EMPTY && TYPE(pc) == PAWN && (from & 7) != (to & 7))
			vic = PAWN; /* en passant */
		if (vic != EMPTY || pr)
			sc[i] = 1000000 + (vic != EMPTY ? 10 * VAL[TYPE(vic)] : 0) + (pr ? VAL[pr] : 0) - VAL[TYPE(pc)] / 10;
		else if (ply < MAXPLY && (m == S->killer[ply][0] || m == S->killer[ply][1]))
			sc[i] = 900000;
		else
			sc[i] = S->hist[pc][to];
	}
}

/* Moves the best remaining move to index i. */
static void pick(int *mv, int *sc, int n, int i)
{
	int j, b = i, t;
	for (j = i + 1; j < n; j++)
		if (sc[j] > sc[b])
			b = j;
	t = mv[i]; mv[i] = mv[b]; mv[b] = t;
	t = sc[i]; sc[i] = sc[b]; sc[b] = t;
}

/* Captures and promotions; when in check all evasions, so a mate at the horizon is seen. */
static int qsearch(Search *S, const Pos *p, int alpha, int beta, int ply)
{
	int mv[MAXMOVES], sc[MAXMOVES], n, i, legal = 0, chk;
	if (poll_abort(S))
		return 0;
	if (ply >= MAXPLY)
		return eval(p);
	chk = in_check(p);
	if (!chk) {
		int e = eval(p);
		if (e >= beta)
			return e;
		if (e > alpha)
			alpha = e;
	}
	n = gen(p, mv, !chk);
	score_moves(S, p, mv, sc, n, ply);
	for (i = 0; i < n; i++) {
		Pos c = *p;
		int v;
		pick(mv, sc, n, i);
		make(&c, mv[i]);
		if (!legal_after(&c))
			continue;
		legal++;
		v = -qsearch(S, &c, -beta, -alpha, ply + 1);
		if (S->aborted)
			return 0;
		if (v > alpha) {
			alpha = v;
			if (v >= beta)
				return v;
		}
	}
	return chk && !legal ? -MATE + ply : alpha;
}

static int search(Search *S, const Pos *p, int depth, int alpha, int beta, int ply)
{
	int mv[MAXMOVES], sc[MAXMOVES], n, i, legal = 0, best = -INF;
	if (depth <= 0)
		return qsearch(S, p, alpha, beta, ply);
	if (poll_abort(S))
		return 0;
	if (ply >= MAXPLY)
		return eval(p);
	n = gen(p, mv, 0);
	score_moves(S, p, mv, sc, n, ply);
	for (i = 0; i < n; i++) {
		Pos c = *p;
		int v, m;
		pick(mv, sc, n, i);
		m = mv[i];
		make(&c, m);
		if (!legal_after(&c))
			continue;
		legal++;
		v = -search(S, &c, depth - 1, -beta, -alpha, ply + 1);
		if (S->aborted)
			return 0;
		if (v > best)
			best = v;
		if (v > alpha) {
			alpha = v;
			if (v >= beta) {
				if (p->sq[(m >> 8) & 63] == EMPTY && !(m >> 16)) {
					int pc = p->sq[m & 63], to = (m >> 8) & 63, a, b;
					if (S->killer[ply][0] != m) {
						S->killer[ply][1] = S->killer[ply][0];
						S->killer[ply][0] = m;
					}
					if ((S->hist[pc][to] += depth * depth) > 100000)
						for (a = 0; a < 12; a++)
							for (b = 0; b < 64; b++)
								S->hist[a][b] /= 2;
				}
				break;
			}
		}
	}
	if (!legal)
		return in_check(p) ? -MATE + ply : 0;
	return best;
}

/* Called after each completed depth with the best move and score; nonzero stops the search. */
typedef int (*report_fn)(void *ctx, int move, int score);

/* Iterative deepening on p up to maxdepth plies or ms milliseconds. Without a report function
 * (a move search) it does not start a depth after half the time is used, and stops at once with a
 * single legal move. Returns the best move (0 when there is no legal move). */
static int think(const Pos *p, int maxdepth, int ms, atomic_int *stop, report_fn report, void *ctx, int *score)
{
	Search S;
	int mv[MAXMOVES], sc[MAXMOVES], n, i, d, bestsc = 0;
	long long start = now_ms();
	memset(&S, 0, sizeof S);
	S.stop = stop;
	S.deadline = start + ms;
	n = legal_moves(p, mv);
	if (score)
		*score = 0;
	if (!n)
		return 0;
	score_moves(&S, p, mv, sc, n, 0);
	for (i = 0; i < n; i++)
		pick(mv, sc, n, i);
	for (d = 1; d <= maxdepth; d++) {
		int alpha = -INF, cur = 0;
		for (i = 0; i < n; i++) {
			Pos c = *p;
			int v;
			make(&c, mv[i]);
			v = -search(&S, &c, d - 1, -INF, -alpha, 1);
			if (S.aborted)
				break;
			if (v > alpha) {
				alpha = v;
				cur = i;
			}
		}
		if (S.aborted && i == 0)
			break;
		/* a move that beat the previous best in a partial depth is kept too */
		if (cur > 0) {
			int m = mv[cur];
			memmove(mv + 1, mv, cur * sizeof *mv);
			mv[0] = m;
		}
		if (!S.aborted || cur > 0)
			bestsc = alpha;
		if (S.aborted || (report && report(ctx, mv[0], bestsc)))
			break;
		if (bestsc >= MATE - MAXPLY || bestsc <= -MATE + MAXPLY)
			if (MATE - (bestsc < 0 ? -bestsc : bestsc) <= d)
				break;
		if (!report && (n == 1 || now_ms() - start > ms / 2))
			break;
	}
	if (score)
		*score = bestsc;
	return mv[0];
}

/* ------------------------------------------------------------------ engine state */

static struct {
	pthread_mutex_t mtx;     /* guards the fields below */
	pthread_cond_t cond;     /* wakes runEngine on any change */
	Pos pos;                 /* the position set by setStatus */
	int gen;                 /* bumped when pos changes or the engine is recreated */
	int level, allowed_ms;
	int computing, paused, exit_req, running, epoch;
	int analysed_gen;        /* gen whose analysis is over: the loop idles keeping its result */
	int res_move, res_score, res_gen;
	jweak owner;             /* the ChessEngine that last called createNativeEngine */
} G = { .mtx = PTHREAD_MUTEX_INITIALIZER, .cond = PTHREAD_COND_INITIALIZER };
static atomic_int bg_abort, fg_abort;

static void lock(void) { pthread_mutex_lock(&G.mtx); }
static void unlock(void) { pthread_mutex_unlock(&G.mtx); }

static void get_pos(Pos *p)
{
	lock();
	*p = G.pos;
	unlock();
}

/* With the mutex held: the position changed, so the analysis restarts on it. */
static void position_changed(void)
{
	G.gen++;
	atomic_store(&bg_abort, 1);
	pthread_cond_broadcast(&G.cond);
}

/* ------------------------------------------------------------------ opening book */
/*
 * Book file <bookPath>/book.txt, plain text. A line starting with '#' is a comment; every other
 * non-empty line is one opening line: moves in coordinate notation separated by blanks, replayed
 * from the start position, e.g. "e2e4 e7e5 g1f3 b8c6 f1b5" (castling is the king's move, e.g.
 * "e1g1"; a promotion may add q, r, b or n). Squares: file a..h gives x = 'h' - file, rank 1..8
 * gives y = rank - 1. Each position reached along a line (board, side to move, castle flags and en
 * passant column) gets the next move of the line as a candidate; a line stops being read at its
 * first illegal or malformed move. The file is read the first time a book move is wanted, and
 * again later while it is missing or empty (the app copies it in the background).
 */
typedef struct { Pos pos; int move; } BookEntry;

static struct {
	pthread_mutex_t mtx;
	char *path;
	BookEntry *e;
	int n, cap, loaded;
	unsigned rng;
} B = { .mtx = PTHREAD_MUTEX_INITIALIZER };

static void book_add(const Pos *p, int m)
{
	int i;
	for (i = 0; i < B.n; i++)
		if (B.e[i].move == m && same_pos(&B.e[i].pos, p))
			return;
	if (B.n == B.cap) {
		int cap = B.cap ? B.cap * 2 : 256;
		BookEntry *e = realloc(B.e, cap * sizeof *e);
		if (!e)
			return;
		B.e = e;
		B.cap = cap;
	}
	B.e[B.n].pos = *p;
	B.e[B.n++].move = m;
}

/* The legal move of p written as text (e.g. "e7e8q"), 0 when none. */
static int parse_move(const Pos *p, const char *t)
{
	int mv[MAXMOVES], n, i, from, to, promo = 0;
	if (strlen(t) < 4 || t[0] < 'a' || t[0] > 'h' || t[1] < '1' || t[1] > '8' || t[2] < 'a' || t[2] > 'h' || t[3] < '1' || t[3] > '8')
		return 0;
	from = (t[1] - '1') * 8 + ('h' - t[0]);
	to = (t[3] - '1') * 8 + ('h' - t[2]);
	if (t[4]) {
		const char *k = strchr("rnbq", t[4] | 0x20);
		if (!k || t[5])
			return 0;
		promo = (int)(k - "rnbq") + 1;
	}
	n = legal_moves(p, mv);
	for (i = 0; i < n; i++)
		if ((mv[i] & 0xFFFF) == (from | to << 8) && ((mv[i] >> 16) == promo || (!promo && (mv[i] >> 16) == QUEEN)))
			return mv[i];
	return 0;
}

/* With B.mtx held: reads the book file once it exists and holds lines. */
static void book_load(void)
{
	char line[2048], *name;
	size_t len;
	FILE *f;
	if (B.loaded || !B.path || !(name = malloc(len = strlen(B.path) + 16)))
		return;
	snprintf(name, len, "%s/book.txt", B.path);
	f = fopen(name, "r");
	free(name);
	if (!f)
		return;
	while (fgets(line, sizeof line, f)) {
		Pos p;
		char *tok, *save = NULL;
		if (line[0] == '#')
			continue;
		start_pos(&p);
		for (tok = strtok_r(line, " \t\r\n", &save); tok; tok = strtok_r(NULL, " \t\r\n", &save)) {
			int m = parse_move(&p, tok);
			if (!m)
				break;
			book_add(&p, m);
			make(&p, m);
		}
	}
	fclose(f);
	B.loaded = B.n > 0;
}

/* A random book move for p, 0 when p is not in the book. */
static int book_move(const Pos *p)
{
	int cand[MAXMOVES], n = 0, i;
	pthread_mutex_lock(&B.mtx);
	book_load();
	for (i = 0; i < B.n && n < MAXMOVES; i++)
		if (same_pos(&B.e[i].pos, p))
			cand[n++] = B.e[i].move;
	B.rng ^= B.rng << 13;
	B.rng ^= B.rng >> 17;
	B.rng ^= B.rng << 5;
	i = n ? cand[B.rng % n] : 0;
	pthread_mutex_unlock(&B.mtx);
	return i;
}

/* ------------------------------------------------------------------ JNI */

JNIEXPORT void JNICALL JNIFN(createNativeEngine)(JNIEnv *env, jobject thiz, jstring bookPath)
{
	static pthread_once_t once = PTHREAD_ONCE_INIT;
	const char *path = bookPath ? (*env)->GetStringUTFChars(env, bookPath, NULL) : NULL;
	pthread_once(&once, init_tables);
	pthread_mutex_lock(&B.mtx);
	free(B.path);
	free(B.e);
	B.path = path ? strdup(path) : NULL;
	B.e = NULL;
	B.n = B.cap = B.loaded = 0;
	B.rng = (unsigned)time(NULL) ^ (unsigned)now_ms() ^ 0x9E3779B9u;
	if (!B.rng)
		B.rng = 1;
	pthread_mutex_unlock(&B.mtx);
	if (path)
		(*env)->ReleaseStringUTFChars(env, bookPath, path);

	lock();
	if (G.owner)
		(*env)->DeleteWeakGlobalRef(env, G.owner);
	G.owner = (*env)->NewWeakGlobalRef(env, thiz);
	G.epoch++; /* a runEngine loop of the previous engine returns */
	start_pos(&G.pos);
	G.level = 100;
	G.allowed_ms = 0;
	G.computing = G.paused = G.exit_req = G.running = 0;
	G.analysed_gen = -1;
	G.res_move = G.res_score = 0;
	G.res_gen = -1;
	atomic_store(&fg_abort, 1);
	position_changed();
	unlock();
}

JNIEXPORT void JNICALL JNIFN(setNativeLevel)(JNIEnv *env, jobject thiz, jint level)
{
	lock();
	G.level = level; /* ChessEngine.setLevel keeps it within 0..100 */
	unlock();
}

JNIEXPORT void JNICALL JNIFN(setStatus)(JNIEnv *env, jobject thiz, jobject board, jint allowedTime)
{
	jclass cls;
	jfieldID fb, fc, fe, fp;
	jbyteArray cells;
	jbooleanArray flags;
	jbyte b[64];
	jboolean c[4] = { 0, 0, 0, 0 };
	Pos p;
	int s, ep;
	if (!board)
		return;
	cls = (*env)->GetObjectClass(env, board);
	fb = (*env)->GetFieldID(env, cls, "m_vnBoard", "[B");
	fc = fb ? (*env)->GetFieldID(env, cls, "m_vbCastleAvailable", "[Z") : NULL;
	fe = fc ? (*env)->GetFieldID(env, cls, "m_nLastDualPushedPawnCol", "B") : NULL;
	fp = fe ? (*env)->GetFieldID(env, cls, "m_nPlayerToMove", "B") : NULL;
	(*env)->DeleteLocalRef(env, cls);
	if (!fp || !(cells = (*env)->GetObjectField(env, board, fb)) || (*env)->GetArrayLength(env, cells) < 64)
		return; /* a pending NoSuchFieldError, if any, reaches the caller */
	(*env)->GetByteArrayRegion(env, cells, 0, 64, b);
	if ((flags = (*env)->GetObjectField(env, board, fc)) && (*env)->GetArrayLength(env, flags) >= 4)
		(*env)->GetBooleanArrayRegion(env, flags, 0, 4, c);
	ep = (*env)->GetByteField(env, board, fe);
	p.stm = (*env)->GetByteField(env, board, fp) ? 1 : 0;
	p.king[0] = p.king[1] = -1;
	for (s = 0; s < 64; s++) {
		p.sq[s] = b[s] >= 0 && b[s] < 12 ? b[s] : EMPTY;
		if (p.sq[s] >= 0 && TYPE(p.sq[s]) == KING)
			p.king[OWNER(p.sq[s])] = s;
	}
	for (s = 0; s < 4; s++)
		p.castle[s] = c[s] ? 1 : 0;
	p.ep = ep >= 0 && ep < 8 ? ep : NO_EP;
	lock();
	G.allowed_ms = allowedTime;
	if (!same_pos(&p, &G.pos)) {
		G.pos = p;
		position_changed();
	}
	unlock();
}

JNIEXPORT void JNICALL JNIFN(changePlayerToMove)(JNIEnv *env, jobject thiz)
{
	lock();
	G.pos.stm ^= 1;
	G.pos.ep = NO_EP;
	position_changed();
	unlock();
}

JNIEXPORT jintArray JNICALL JNIFN(internalComputeMoveList)(JNIEnv *env, jobject thiz)
{
	Pos p;
	jint out[MAXMOVES + 1];
	int mv[MAXMOVES], n, i;
	jintArray arr;
	get_pos(&p);
	n = legal_moves(&p, mv);
	out[0] = n + 1;
	for (i = 0; i < n; i++)
		out[i + 1] = mv[i];
	if ((arr = (*env)->NewIntArray(env, n + 1)))
		(*env)->SetIntArrayRegion(env, arr, 0, n + 1, out);
	return arr;
}

JNIEXPORT jint JNICALL JNIFN(internalCheckWinDrawLose)(JNIEnv *env, jobject thiz, jboolean curPlayer)
{
	Pos p;
	int mv[MAXMOVES];
	get_pos(&p);
	if (!legal_moves(&p, mv))
		return in_check(&p) ? (curPlayer ? LOSE : WIN) : DRAW;
	return bare_kings(&p) ? DRAW : PLAYING;
}

JNIEXPORT jint JNICALL JNIFN(internalGetBestMove)(JNIEnv *env, jobject thiz, jboolean fullWork)
{
	Pos p;
	int level, ms, m;
	lock();
	p = G.pos;
	level = G.level;
	ms = G.allowed_ms > 0 ? G.allowed_ms : 300 + 40 * level;
	m = G.running && G.computing && G.res_gen == G.gen ? G.res_move : 0;
	unlock();
	if (!fullWork)
		return m;
	if ((m = book_move(&p)))
		return m;
	atomic_store(&fg_abort, 0);
	return think(&p, 1 + level / 20, ms, &fg_abort, NULL, NULL, NULL);
}

JNIEXPORT jint JNICALL JNIFN(getCurrentScore)(JNIEnv *env, jobject thiz)
{
	int s;
	lock();
	s = G.res_gen == G.gen ? G.res_score : 0;
	unlock();
	return s;
}

/* Publishes a completed depth of the background analysis; asks to stop when the analysis is no
 * longer wanted on that position. */
static int bg_report(void *ctx, int move, int score)
{
	int gen = *(int *)ctx, stop;
	lock();
	if (gen == G.gen) {
		G.res_move = move;
		G.res_score = score;
		G.res_gen = gen;
	}
	stop = gen != G.gen || !G.computing || G.paused || G.exit_req;
	unlock();
	return stop;
}

JNIEXPORT void JNICALL JNIFN(runEngine)(JNIEnv *env, jobject thiz)
{
	int epoch;
	lock();
	if (G.exit_req || !(*env)->IsSameObject(env, thiz, G.owner)) {
		unlock();
		return;
	}
	epoch = G.epoch;
	G.running = 1;
	while (!G.exit_req && G.epoch == epoch) {
		Pos p;
		int gen;
		if (!G.computing || G.paused || G.analysed_gen == G.gen) {
			pthread_cond_wait(&G.cond, &G.mtx);
			continue;
		}
		p = G.pos;
		gen = G.gen;
		atomic_store(&bg_abort, 0);
		unlock();
		think(&p, MAXDEPTH, BG_MS, &bg_abort, bg_report, &gen, NULL);
		lock();
		if (gen == G.gen && G.computing && !G.paused)
			G.analysed_gen = gen;
	}
	if (G.epoch == epoch)
		G.running = 0;
	unlock();
}

JNIEXPORT void JNICALL JNIFN(exits)(JNIEnv *env, jobject thiz)
{
	lock();
	if ((*env)->IsSameObject(env, thiz, G.owner)) {
		G.exit_req = 1;
		atomic_store(&bg_abort, 1);
		atomic_store(&fg_abort, 1);
	}
	pthread_cond_broadcast(&G.cond);
	unlock();
}

JNIEXPORT void JNICALL JNIFN(setComputing)(JNIEnv *env, jobject thiz, jboolean bComputing, jboolean bKillCurAction)
{
	lock();
	G.computing = bComputing ? 1 : 0;
	if (!bComputing && bKillCurAction)
		atomic_store(&bg_abort, 1);
	pthread_cond_broadcast(&G.cond);
	unlock();
}

JNIEXPORT void JNICALL JNIFN(setPause)(JNIEnv *env, jobject thiz, jboolean bPause, jboolean bHemState3)
{
	lock();
	G.paused = bPause ? 1 : 0;
	if (bPause)
		atomic_store(&bg_abort, 1);
	pthread_cond_broadcast(&G.cond);
	unlock();
}
