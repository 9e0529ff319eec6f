package dorvebex.games.turnBasedGames.chess;

import dorvebex.BoardCoords;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.Move;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChessMove extends Move implements Cloneable
{
	/**
	 * Indexed by piece code modulo 6 (0 pawn to 5 king); toNotation never prints the "p" entry,
	 * and promotion uses entries 1 to 4.
	 */
	static final String[] s_vPieces = new String[] { "p", "R","N","B","Q","K" };	// pawn is omitted on notation output, as in algebraic notation
	
	// public utils
	
	/** Create an empty Move object */
	public ChessMove()
	{
	}
	
	/** Create a Move object from coded move as int:
	 * byte 0 is the source square, byte 1 the destination square, byte 2 the promotion
	 */
	public ChessMove(int nCodedMove)
	{
		// Each byte holds a square index 0..63 with x = index%8 and y = index/8; for example
		// 0x0A05 gives source (5,0) and destination (2,1).
		byte nSrc = (byte)(nCodedMove & 0xFF);
		m_vCoordinates.addElement(new BoardCoords(nSrc%8, nSrc/8));
		byte nDest = (byte)((nCodedMove>> 8) & 0xFF);
		m_vCoordinates.addElement(new BoardCoords(nDest%8, nDest/8));
		// 0 means no promotion; other values index s_vPieces.
		m_nPromote = (byte)((nCodedMove >> 16) & 0xFF);
		
	}
	
	/** Create a Move object init with given arguments */
	public ChessMove(int fromX, int fromY, int toX, int toY)
	{
		m_vCoordinates.addElement(new BoardCoords(fromX, fromY));
		m_vCoordinates.addElement(new BoardCoords(toX, toY));
	}
	
	/** Create a Move object from string representation */
	/*package*/ ChessMove(String sStringMove)
	{
		setFromString(sStringMove);
	}
	
	/** Create a Move object from a vector of coordinates */
	public ChessMove(List vCoords)
	{
		// Each coordinate is cloned, so later changes to the caller's list or its items do not
		// alter this move.
		if (vCoords.size() != m_vCoordinates.size())
		{ // simple: first entry in list is the source coord, second entry is the destination coord
			m_vCoordinates = new Vector<BoardCoords>(vCoords.size());
		}
		Iterator it = vCoords.iterator();
		while (it.hasNext())
		{
			BoardCoords oCoord = (BoardCoords)it.next();
			m_vCoordinates.add(oCoord.clone());
		}	
	}
	
	@Override
	public void clear()
	{
		m_vCoordinates.clear();
		m_nPromote = 0;
	}

	/** clone : create an object which has its class, with copies of the coordinates of this instance */
	@Override
	public ChessMove clone()
	{
		// Deep copy: coordinates are cloned one by one, so rotating the clone leaves this move
		// unchanged.
		ChessMove oClone = new ChessMove();
		if (m_vCoordinates != null)
		{
			if (oClone.m_vCoordinates.size() != m_vCoordinates.size())
			{
				oClone.m_vCoordinates = new Vector<BoardCoords>(m_vCoordinates.size());
			}
			Iterator<BoardCoords> it = m_vCoordinates.iterator();
			while (it.hasNext())
			{ // clone each object
				BoardCoords oCoord = it.next();
				oClone.m_vCoordinates.add(oCoord.clone());
			}
		}
		else
		{
			oClone.m_vCoordinates = null;
		}
		oClone.m_nPromote = m_nPromote;
		return oClone;
	}
	
	/** Two moves are equal if they have same promotion and same coordinates
	 * @see Object#equals
	 */
	@Override
	public boolean equals(Object oObject)
	{
		if (oObject == null || !(oObject instanceof ChessMove))
		{
			return false;
		}
		// Coordinates are compared in order, so a reversed move is not equal.
		return ((ChessMove)oObject).m_nPromote == m_nPromote
				&& ((ChessMove)oObject).m_vCoordinates.equals(m_vCoordinates);
	}
	
	public BoardCoords getCoordAt(int nIndex)
	{
		// Past the end this returns null instead of throwing; a negative index still throws.
		return nIndex >= m_vCoordinates.size() ? null : m_vCoordinates.elementAt(nIndex); // return current coordinates
	}
	
	/** Retrieve vector of coordinates */
	public Vector<BoardCoords> getCoordinates()
	{
		// Returns the live vector, so changes made through it alter this move.
		return m_vCoordinates;
	}
	
	@Override
	public boolean isValid()
	{
		// Entries after the first two are ignored.
		return m_vCoordinates.size() >= 2 && m_vCoordinates.elementAt(0) != null && m_vCoordinates.elementAt(1) != null;
	}
		
	/** Retrieve current move promotion
	 * @return 0 : none ; 1 to 4 : one of {R, N, B, Q}
	 */
	public byte promote()
	{
		return m_nPromote;
	}
	
	/** Apply a rotation to the move */
	@Override
	public void rotate(Object oIntNRanks)
	{
		// Turns the move 180 degrees in place: with 8 ranks, (0,1) becomes (7,6).
		int nMaxIndex = ((Integer)oIntNRanks).intValue()-1;
		BoardCoords oCoord = null;
		for (Iterator<BoardCoords> it = m_vCoordinates.iterator(); it.hasNext(); )
		{
			oCoord = it.next();
			oCoord.x = nMaxIndex-oCoord.x;
			oCoord.y = nMaxIndex-oCoord.y;
		}
	}
	
	/** Set move coordinates. Will replace those allocated, whatever their original size is.
	 * @param vCoordinates Vector of new coordinates
	 */
	public void setCoordinates(Vector vCoordinates)
	{
		// The given objects are stored, not copies; resizing pads with null or drops trailing
		// entries.
		if (vCoordinates.size() != m_vCoordinates.size())
		{
			m_vCoordinates.setSize(vCoordinates.size());
		}
		for (int i=0; i<vCoordinates.size(); i++)
		{
			m_vCoordinates.setElementAt((BoardCoords)vCoordinates.get(i), i);
		}
	}
	
	public boolean setFromNotation(String sAlgebraicMove, Board oBoard)
	{
		m_vCoordinates = new Vector<BoardCoords>(2);
		// Expects "e2-e4" style input: x = 'h' - file and y = rank - '1', so "e2-e4" gives (3,1)
		// and (3,3). Malformed input throws instead of returning false.
		String[] vMove = sAlgebraicMove.split("-");
		for (int i=0; i<2; i++)
		{
			char cFile = vMove[i].charAt(0);
			char cRank = vMove[i].charAt(1);
			m_vCoordinates.addElement(new BoardCoords('h'-cFile, cRank-'1'));
		}
		return (m_vCoordinates.size() != 0);
	}
	
	/** Set Move content from a string representation (as formated by toString() method) */
	@Override
	public boolean setFromString(String sStringMove)
	{
		m_vCoordinates = new Vector<BoardCoords>(2);
		// Only the part after a "/" is read. Characters after each rank, such as "=Q", are
		// ignored, and m_nPromote keeps its previous value.
		String[] vMove = sStringMove.split("/");
		vMove = vMove[vMove.length>1 ? 1 : 0].split("-");
				// handle coords only even if they're preceeded by "x/" 
		for (int i=0; i<2; i++)
		{
			char cFile = vMove[i].charAt(0);
			char cRank = vMove[i].charAt(1);
			m_vCoordinates.addElement(new BoardCoords('h'-cFile, cRank-'1'));
		}
		return true;
	}
	
	public void setPromote(int nType)
	{
		m_nPromote = (byte)nType;
	}
		
	/**	count (and) get move number of coordinates
	 * @return number of coordinates
	 */
	public int size()
	{
		// Returns 0 when the vector is null.
		return m_vCoordinates != null ? m_vCoordinates.size() : 0;
	}
	
	/** Return notation of this move: piece, source square, ':' on capture or '-', destination square, and "=piece" on promotion.
	 * @param oBoard Board object applied to, to create notation.
	 * @return notation of this move, or its string representation if the notation cannot be created.
	 */
	@Override
	public String toNotation(Object oBoard)
	{
		String sNotation;
		try
		{
			ChessBoard oChessBoard = (ChessBoard)oBoard;
			// getPiece takes rank then file, so y comes before x. Codes 6..11 are folded to 0..5,
			// and an empty source (-1) prints no letter.
			int nPiece = oChessBoard.getPiece(m_vCoordinates.elementAt(0).y, m_vCoordinates.elementAt(0).x);
			if (nPiece >= 6)
			{
				nPiece -= 6;
			}
			sNotation = nPiece > 0 ? ChessMove.s_vPieces[nPiece] : "";
			sNotation += (char)('h'-m_vCoordinates.elementAt(0).x);
			sNotation += (char)(m_vCoordinates.elementAt(0).y+'1');
			// ':' is written whenever the destination holds any piece, whatever its colour.
			sNotation += oChessBoard.getPiece(m_vCoordinates.elementAt(1).y, m_vCoordinates.elementAt(1).x) >= 0 ? ':' : '-';
			sNotation += (char)('h'-m_vCoordinates.elementAt(1).x);
			sNotation += (char)(m_vCoordinates.elementAt(1).y+'1');
			if (m_nPromote > 0)
			{
				sNotation += "="+ChessMove.s_vPieces[m_nPromote];
			}
		}
		catch(Exception e)
		{
			// Any failure here, such as a cast or an index error, falls back to the plain
			// coordinate form.
			sNotation = toString();
		}
		return sNotation;
	}
	
	/** Return string representation of this Move object. Format is "oCoord1-oCoord2[=promote]", 
	 * where promote is not displayed if it's 0.
	 * @return string representation of this Move object
	 */
	@Override
	public String toString()
	{
		String sMove = "";
		for (int i=0; i<2; i++)
		{
			sMove+=i>0?'-':"";
			// Uses the same mapping as parsing: x=0 is the h-file and y=0 is rank '1'.
			char cFile = 'h'; cFile -= m_vCoordinates.elementAt(i).x;
			char cRank = (char)(m_vCoordinates.elementAt(i).y+'1');
			sMove+=cFile;
			sMove+=cRank;
		}
		sMove+=m_nPromote>0 ? "="+ChessMove.s_vPieces[m_nPromote] : "";
		return sMove;
	}
	
	////////////
	// attributes
	
	Vector<BoardCoords>	m_vCoordinates = new Vector<BoardCoords>(2);		// 2 coordinates : [from], [to]
	/**
	 * Added to the moving piece code in ChessBoard.applyMove, so it must stay 0 on ordinary moves.
	 */
	byte	m_nPromote = 0;			// chess can trig promotion even on regular moves	
}
