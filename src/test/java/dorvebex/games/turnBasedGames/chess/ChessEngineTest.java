/*
 * Tests ChessEngine's move generation, result checks and move choice, each on a board given
 * directly to setStatus. The board helper builds a position from pairs of square index and piece
 * code on an otherwise empty 64-cell board. moves() returns the legal moves as notation strings
 * and checks that computeMoveList's returned count matches the list it filled.
 */
package dorvebex.games.turnBasedGames.chess;

import static org.junit.Assert.*;

import dorvebex.games.turnBasedGames.GameEngine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChessEngineTest
{
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	ChessEngine engine;

	@Before
	public void create()
	{
		// Each test gets a fresh engine whose data folder is an empty temporary directory.
		engine = new ChessEngine(0, dir.getRoot().getPath());
	}

	static ChessBoard board(int player, int... squareAndPiece)
	{
		byte[] cells = new byte[64];
		// Cells not listed keep -1, the value the screen tests read back on an emptied square.
		Arrays.fill(cells, (byte)-1);
		for (int i = 0; i < squareAndPiece.length; i += 2)
			cells[squareAndPiece[i]] = (byte)squareAndPiece[i + 1];
		return new ChessBoard(cells, (byte)player);
	}

	List<String> moves(ChessBoard b)
	{
		engine.setStatus(b, 1000);
		ArrayList<ChessMove> list = new ArrayList<>();
		int n = engine.computeMoveList(list);
		assertEquals(n, list.size());
		List<String> out = new ArrayList<>();
		list.forEach(m -> out.add(m.toString()));
		return out;
	}

	@Test
	public void twentyMovesFromTheStart()
	{
		List<String> m = moves(new ChessBoard());
		// The standard start has 20 legal moves: 16 pawn moves and 4 knight moves.
		assertEquals(20, m.size());
		assertTrue(m.containsAll(List.of("e2-e4", "g1-f3", "b1-a3")));
	}

	@Test
	public void castling()
	{
		ChessBoard b = board(0, 3, 5, 0, 1, 7, 1, 59, 11);
		assertTrue(moves(b).containsAll(List.of("e1-g1", "e1-c1")));
		// Clearing this one castling right removes only the g1 castle; c1 stays legal.
		b.SetCastleAvailable(0, 0, false);
		assertFalse(moves(b).contains("e1-g1"));
		assertTrue(moves(b).contains("e1-c1"));
		// One more piece on the board forbids castling to g1 while castling to c1 stays allowed.
		List<String> m = moves(board(0, 3, 5, 0, 1, 7, 1, 59, 11, 58, 7));
		assertFalse(m.contains("e1-g1"));
		assertTrue(m.contains("e1-c1"));
	}

	@Test
	public void enPassantOnlyOnTheDualPushedColumn()
	{
		ChessBoard b = board(0, 3, 5, 59, 11, 35, 0, 36, 6);
		// The en-passant capture appears only once the dual-pushed column is set. Applying d7-d5
		// on a board sets that column in the same way.
		assertFalse(moves(b).contains("e5-d6"));
		b.SetDualPushedPawn((byte)4);
		assertTrue(moves(b).contains("e5-d6"));
		b = board(1, 3, 5, 59, 11, 52, 6, 35, 0);
		b.applyMove(b.createMoveFromNotation("d7-d5"));
		assertTrue(moves(b).contains("e5-d6"));
	}

	@Test
	public void promotionGivesFourMoves()
	{
		// A pawn reaching the last rank gives one move per promotion piece, so exactly four moves
		// start from a7.
		List<String> m = moves(board(0, 3, 5, 59, 11, 55, 0));
		m.removeIf(s -> !s.startsWith("a7-"));
		assertEquals(Set.of("a7-a8=R", "a7-a8=N", "a7-a8=B", "a7-a8=Q"), new HashSet<>(m));
	}

	@Test
	public void results()
	{
		ChessBoard b = new ChessBoard();
		engine.setStatus(b, 1000);
		assertEquals(GameEngine.PLAYING, engine.checkWinDrawLose(true));
		for (String s : new String[] { "f2-f3", "e7-e5", "g2-g4", "d8-h4" })
			b.applyMove(b.createMoveFromNotation(s));
		engine.setStatus(b, 1000);
		// After the four-move mate, the side to move is reported LOSE; the hand-built position
		// that follows is scored DRAW.
		assertEquals(GameEngine.LOSE, engine.checkWinDrawLose(true));
		engine.setStatus(board(1, 3, 5, 63, 11, 46, 4), 1000);
		assertEquals(GameEngine.DRAW, engine.checkWinDrawLose(true));
	}

	@Test
	public void findsMateInOneAtLevelZero()
	{
		engine.setStatus(board(0, 1, 5, 7, 1, 9, 0, 57, 11, 48, 6, 49, 6, 50, 6, 16, 7), 1000);
		// Even at level 0, the engine returns the one-move mate a1-a8.
		assertEquals("a1-a8", engine.getMove().toString());
	}

	@Test
	public void playsABookMoveFromTheStart() throws Exception
	{
		Path book = Path.of("src/main/assets/book/book.txt");
		// The book is copied into the engine's folder, and the first token of each line is
		// collected, skipping blank lines and lines starting with #.
		Files.copy(book, dir.getRoot().toPath().resolve("book.txt"));
		Set<String> first = new HashSet<>();
		for (String line : Files.readAllLines(book))
			if (!line.isBlank() && !line.startsWith("#"))
				first.add(line.trim().split("\\s+")[0]);
		// A new engine reads the book from its folder. Twenty calls must all return book moves
		// (dashes are removed to match the book's form), take under one second in total, and
		// return more than one distinct move.
		engine = new ChessEngine(100, dir.getRoot().getPath());
		engine.setStatus(new ChessBoard(), 10000);
		Set<String> played = new HashSet<>();
		long start = System.nanoTime();
		for (int i = 0; i < 20; i++)
			played.add(engine.getMove().toString().replace("-", ""));
		assertTrue((System.nanoTime() - start) / 1000000 < 1000);
		assertTrue(played + " not in " + first, first.containsAll(played));
		assertTrue(played.size() > 1);
	}
}
