package dorvebex.games.turnBasedGames.chess;

import dorvebex.BoardCoords;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.Move;

import java.util.Arrays;

public class ChessBoard extends Board
{
	public ChessBoard()
	{
		super();
		// Cells are indexed rank*8+file; -1 marks an empty square.
		m_vnBoard = new byte[8*8];
		m_vbCastleAvailable = new boolean[2*2];
		// -2 means no pawn may be taken en passant.
		m_nLastDualPushedPawnCol = -2;
		this.reset();
	}

	public ChessBoard(ChessBoard oChessBoard)
	{
		super();
		m_vnBoard = new byte[8*8];
		m_vbCastleAvailable = new boolean[2*2];
		m_nPlayerToMove = oChessBoard.m_nPlayerToMove;
		m_nLastDualPushedPawnCol = oChessBoard.m_nLastDualPushedPawnCol;
		for (int rank=0; rank<8; rank++)
		{
			for (int file=0; file<8; file++)
			{
				m_vnBoard[rank*8+file] = oChessBoard.m_vnBoard[rank*8+file];
			}
		}
		for (int index=0; index<4; index++)
		{
			m_vbCastleAvailable[index] = oChessBoard.m_vbCastleAvailable[index];
		}
	}
	
	public ChessBoard(byte[] vnBoard, byte nPlayer)
	{
		super();
		m_vbCastleAvailable = new boolean[2*2];
		m_nPlayerToMove = nPlayer;
		// The array is cloned, so the caller's array is never changed by moves. All castle flags
		// are set and no en passant column is open.
		m_vnBoard = vnBoard.clone();
		for (int index=0; index<4; index++)
		{
			m_vbCastleAvailable[index] = true;
		}
		m_nLastDualPushedPawnCol = -2;
	}
	
	/** direct access to board array. */
	public byte[] GetBoard()
	{
		return m_vnBoard;
	}
	
	public boolean IsCastleAvailable(int nPlayerId, int nQueenSide)
	{
		// Index = player*2 + side; player 0 or 1 and side 0 or 1 give 0..3.
		return m_vbCastleAvailable[nPlayerId*2+nQueenSide];
	}
	
	public void SetCastleAvailable(int nPlayerId, int nQueenSide, boolean bAvailable)
	{
		m_vbCastleAvailable[nPlayerId*2+nQueenSide] = bAvailable;
	}
	
	public void SetDualPushedPawn(byte nPawnColumn)
	{
		m_nLastDualPushedPawnCol = nPawnColumn;
	}
	
	public boolean SetFromString(String sBoard)
	{
		boolean bSuccess = false;
		if (sBoard != null && sBoard != "")
		{
			String[] vValues = sBoard.split("_");
			// Expects 69 "_" separated fields: the player, 64 cells, the en passant column and 4
			// castle flags. Any other count leaves the board unchanged and returns false. A
			// non-numeric field throws after part of the board has already been written.
			if (vValues.length == ((8*8)+5))
			{
				int i = 0;
				m_nPlayerToMove = (byte)Integer.parseInt(vValues[i++]);
				for (int rank=0; rank<8; rank++)
				{
					for (int file=0; file<8; file++)
					{
						// Fills indexes 0..63 in the same sequence toString writes them.
						m_vnBoard[rank*8+file] = (byte)Integer.parseInt(vValues[i++]);
					}
				}
				m_nLastDualPushedPawnCol = (byte)Integer.parseInt(vValues[i++]);
				for (int j=0; j<4; j++)
				{
					this.m_vbCastleAvailable[j] = Boolean.parseBoolean(vValues[i++]);
				}
				bSuccess = true;
			}
		}
		return bSuccess;
	}

	@Override
	public void applyMove(Move oMove)
	{
		ChessMove oChessMove = (ChessMove)oMove;
		int	fromX = oChessMove.getCoordinates().get(0).x;
		int fromY = oChessMove.getCoordinates().get(0).y;
		int toX = oChessMove.getCoordinates().get(1).x;
		int toY = oChessMove.getCoordinates().get(1).y;
		// The piece is read before its source square is emptied. The en passant column is cleared
		// first and is set again only by a qualifying double push.
		byte nPiecePlayed = getPiece(fromY, fromX);
		SetDualPushedPawn((byte)-2);
		setPiece(fromY, fromX, -1);	// source square is always emptied
		// Promotion is an offset on the piece code: player 2 pawn 6 plus queen 4 gives 10.
		byte nPiece = (byte)(oChessMove.promote()+nPiecePlayed);

		// Kings are 5 and 11; the rook code is king-4, giving 1 or 7. Flags are cleared for the
		// mover, since the turn switches only at the end.
		if (nPiecePlayed == 5 || nPiecePlayed == 11)
		{ // castle
			if (fromX-toX == 2)
			{	// king moves 2 columns in decreasing X: rook of column 0 jumps next to it
				setPiece(fromY, 0, -1);
				setPiece(fromY, toX+1, nPiecePlayed-4);
			}
			else
			{ // king moves 2 columns in increasing X: rook of column 7 jumps next to it
				if (toX-fromX == 2)
				{
					setPiece(fromY, 7, -1);
					setPiece(fromY, toX-1, nPiecePlayed-4);
				}
			}
			// lose castling availability from any king move
			SetCastleAvailable(getPlayerToMove(), 0, false);
			SetCastleAvailable(getPlayerToMove(), 1, false);
		}
		if (nPiecePlayed == 0 || nPiecePlayed == 6)
		{
			// Checked before the destination is written, so an empty target here means a diagonal
			// move with no piece on the destination.
			if (toX != fromX && getPiece(toY, toX) < 0)
			{	// diagonal move onto an empty square: "en passant" capture, remove the passed pawn
				setPiece(fromY, toX, -1);
			}
			if (Math.abs(fromY-toY) == 2)
			{	// pawn pushed 2 ranks next to an opponent pawn
				// 6-nPiecePlayed gives the opponent's pawn code: 0 and 6 swap.
				if ((toX < 7 && getPiece(toY, toX+1) == 6-nPiecePlayed) 
					|| (toX > 0 && getPiece(toY, toX-1) == 6-nPiecePlayed))
				{	// register its column for an eventual "en passant" capture
					SetDualPushedPawn((byte)fromX);
				}
			}
		}

		setPiece(toY, toX, nPiece);

		// update board's castle availability when a corner square is left or reached
		if ((fromX == 0 && fromY == 0) || (toX == 0 && toY == 0))
		{
			SetCastleAvailable(0, 0, false);
		}
		if ((fromX == 7 && fromY == 0) || (toX == 7 && toY == 0))
		{
			SetCastleAvailable(0, 1, false);
		}
		if ((fromX == 0 && fromY == 7) || (toX == 0 && toY == 7))
		{
			SetCastleAvailable(1, 0, false);
		}
		if ((fromX == 7 && fromY == 7) || (toX == 7 && toY == 7))
		{
			SetCastleAvailable(1, 1, false);
		}
		// Toggles between players 0 and 1.
		setPlayerToMove((byte)(1-getPlayerToMove()));	// update current player
	}
	
	@Override
	public Object clone()
	{
		return new ChessBoard(this);
	}
	
	@Override
	public Move createMove(String sStringMove)
	{
		return createMoveFromNotation(sStringMove);
	}
	
	@Override
	public Move createMoveFromNotation(String sAlgebraicMove)
	{
		ChessMove oMove = new ChessMove();
		oMove.setFromNotation(sAlgebraicMove, this);
		return oMove;
	}
	
	public byte getPiece(int rank, int file)
	{
		// Arguments are rank then file, the reverse of BoardCoords x,y order.
		return m_vnBoard[rank*8+file];
	}
	
	public byte getPiece(BoardCoords oCoord)
	{
		return getPiece(oCoord.y, oCoord.x);
	}
	
	@Override
	protected boolean reset()
	{
		Arrays.fill(m_vnBoard, (byte)-1);
		// init castle
		for (int i=0; i<4; i++)
		{
			m_vbCastleAvailable[i] = true;
		}
		for (int rank=0; rank<8; rank++)
		{
			m_vnBoard[8+rank] = 0;
			m_vnBoard[6*8+rank] = 6;
		}
		// With x=0 as the h-file, index 3 is e1 (king 5) and index 4 is d1 (queen 4).
		m_vnBoard[7] = m_vnBoard[0] = 1;
		m_vnBoard[63] = m_vnBoard[56] = 7;
		m_vnBoard[6] = m_vnBoard[1] = 2;
		m_vnBoard[62] = m_vnBoard[57] = 8;
		m_vnBoard[5] = m_vnBoard[2] = 3;
		m_vnBoard[61] = m_vnBoard[58] = 9;
		m_vnBoard[3] = 5;
		m_vnBoard[4] = 4;
		m_vnBoard[59] = 11;
		m_vnBoard[60] = 10;
		return true;
	}

	public void setPiece(int rank, int file, int nColorPiece)
	{
		m_vnBoard[rank*8+file] = (byte)nColorPiece;
	}
	
	public void setPiece(BoardCoords oCoord, int nColorPiece)
	{
		setPiece(oCoord.y, oCoord.x, nColorPiece);
	}
	
	@Override
	public String toString()
	{
		int	rank, file;
		String sAdd = "";
		sAdd += Integer.toString(m_nPlayerToMove);
		for (rank = 0; rank<8; rank++)
		{
			for (file = 0; file<8; file++)
			{
				// Written rank by rank, which matches the sequential read in SetFromString.
				sAdd += "_"+Integer.toString(m_vnBoard[rank*8+file]);
			}
		}
		sAdd += "_"+Integer.toString(m_nLastDualPushedPawnCol);
		for (int i=0; i<4; i++)
		{
			sAdd += "_"+Boolean.toString(m_vbCastleAvailable[i]);
		}
		return sAdd;
	}
	
	////////////
	// attributes
	
	/**
	 * 8x8 board, accessed as m_vnBoard[8*rank+file].
	 * -1 is an empty square; 0 to 5 are the pieces of player 1 (pawn, rook, knight, bishop, queen, king),
	 * 6 to 11 the same pieces of player 2.
	 */
	byte	m_vnBoard[];
	boolean m_vbCastleAvailable[];
	byte	m_nLastDualPushedPawnCol;	// col for pawn beeing moved of 2 ranks this turn, aiming for "en passant" with opponent pawn
}
