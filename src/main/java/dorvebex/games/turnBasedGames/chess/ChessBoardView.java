/*
 * Draws a chess position on an Android surface and turns touches into moves, which are built one
 * square at a time against the legal move list. setBoardSizeFromViewSize fixes the board rectangle
 * and square size. prepareOfflineDraws then builds the background and piece bitmaps at that size,
 * so it must run after sizing. drawPositionToCanvas layers highlights, pieces and move hints over
 * that background, and drawMove animates a piece sliding between squares. rotateLogical and
 * rotateReal apply one shared flip rule, so drawing and hit-testing agree on which side of the
 * board faces the viewer.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import dorvebex.BoardCoords;
import dorvebex.ScreenPoint;
import dorvebex.sound.SoundManager;
import dorvebex.graphics.BitmapUtils;
import dorvebex.games.turnBasedGames.GameHost;
import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.BoardGameView;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.GameTree;
import dorvebex.games.turnBasedGames.core.PlayerKind;

import java.util.Iterator;
import java.util.Vector;

public class ChessBoardView extends BoardGameView {
	boolean m_bApplyingMove = false;
	/**
	 * Background bitmap holding the board squares and the file and rank labels. It is rebuilt by
	 * prepareOfflineDraws and copied first in every drawPositionToCanvas call.
	 */
	Bitmap m_wallpaper = null;
	/**
	 * Twelve piece bitmaps, indexed colour*6 + type in the order p, r, n, b, q, k: white uses 0-5
	 * and black 6-11. bmpByManType indexes it directly with the board's piece value.
	 */
	Bitmap m_vPieces[] = new Bitmap[12];
	/**
	 * One drawable shared by the highlight methods. Each sets its own colour and bounds before
	 * drawing, and highlightSelectedSquare puts the style back to FILL.
	 */
	final ShapeDrawable m_rectShape = new ShapeDrawable(new RectShape());
	/**
	 * Pixel width (x) and height (y) of one square, set by setBoardSizeFromViewSize. Line widths,
	 * margins and piece scaling are derived from it.
	 */
	PointF	m_caseSize = new PointF();
	/**
	 * Logical square under the finger; a negative x or y means none, and highlightSelectedSquare
	 * checks for that.
	 */
	BoardCoords m_selectedSquare = new BoardCoords(-1, -1);
	
	int m_numEdgeCases = 8;					// number of horizontal and vertical cases on the board

	/**
	 * Sounds are registered and played by the ordinal of their SoundEffect.
	 */
	SoundManager m_SoundManager = new SoundManager();

	public ChessBoardView(Context context) {
		// The context is cast to GameHost, so this constructor needs an activity that implements
		// it.
		super(context, (GameHost)context, null, null);
		initAfterConstructor(null);
	}
    
	public ChessBoardView(Context context, GameHost host, GameController controller, Board gamestatus, Bundle gameSavedStatus) {
	    super(context, host, controller, gamestatus);
		
		// Each effect is stored under its ordinal so playSound can find it again. A failure for
		// one effect is traced and the remaining effects still load.
		m_SoundManager.initSounds(context, SoundEffect.values().length);
		for(SoundEffect effect : SoundEffect.values()) {
			try {
				m_SoundManager.addSound(effect.ordinal(), effect.getResId());
			} catch(Exception e) {
				((ChessActivityGame)this.getContext()).traceException(e, false);
			}
		}
	    initAfterConstructor(gameSavedStatus);
	}
	
	/**
	 * Determines which are the cells to be highlighted on the screen
	 * @param canvas Canvas on where to draw
	 * @param rectShape Rectangle drawable that can be used to draw cells
	 */
	private boolean highlightCurrentMove(Canvas canvas, ShapeDrawable rectShape) {
		// Fills every square already chosen for the move being entered, converted to screen
		// orientation. Returns true if anything was drawn; on an exception it traces it and
		// returns false. getCurrentMove creates an empty move on demand, so the size test is the
		// real guard.
		try {
			if(getCurrentMove()!=null && getCurrentMove().size()>0) {
				rectShape.getPaint().setColor(getContext().getResources().getColor(R.color.cell_current_mask));
				rectShape.getPaint().setStyle(Paint.Style.FILL);
				Iterator<BoardCoords> itCoords = getCurrentMove().getCoordinates().iterator();
				while(itCoords.hasNext()) {
					BoardCoords bc = itCoords.next(); 
					bc = rotateLogical(bc);
					rectShape.setBounds((int)caseLeft(bc.x), (int)caseTop(bc.y), (int)caseLeft(bc.x+1), (int)caseTop(bc.y+1));
					rectShape.draw(canvas);				
				}
				return true;
			}
		} catch(Exception e) {
			((ChessActivity)getContext()).traceException(e, false);
		}
		return false;
	}
	
	/**
	 * Determines which are the cells of the last move to be highlighted on the screen
	 * @param canvas Canvas on where to draw
	 * @param rectShape Rectangle drawable that can be used to draw cells
	 */
	private boolean highlightLastMoveCases(Canvas canvas, ShapeDrawable rectShape) {
		try {
			// Only squares of the last move in the current line are painted. Squares also in the
			// move being entered are skipped, so they show only the current-move colour that
			// drawPositionToCanvas paints right after. This relies on the shared drawable's style
			// already being FILL.
			if(isShowLastMove() && m_gameController.currentLine()!=null && m_gameController.currentLine().size()>0) {
				Vector <BoardCoords> coords = ((ChessMove)m_gameController.currentLine().lastElement()).getCoordinates();
					rectShape.getPaint().setColor(getContext().getResources().getColor(R.color.cell_selected_mask));
					Iterator<BoardCoords> itCoords = coords.iterator();
					while(itCoords.hasNext()) {
						BoardCoords bc = itCoords.next();
						boolean part = false;
						if (getCurrentMove()!=null && getCurrentMove().getCoordinates()!=null)
							for(BoardCoords bcCurM : getCurrentMove().getCoordinates() )  {
								if (bcCurM.equals(bc)) {
									part = true;
									break;
								}
							}
						if (!part) {
							bc = rotateLogical(bc);
							rectShape.setBounds((int)caseLeft(bc.x), (int)caseTop(bc.y), (int)caseLeft(bc.x+1), (int)caseTop(bc.y+1));
							rectShape.draw(canvas);
						}
					}
					return true;
			}
		} catch(Exception e) {
			((ChessActivity)getContext()).traceException(e, false);
		}
		return false;
	}

	private void highlightSelectedSquare(Canvas canvas, ShapeDrawable rectShape) {
		if(!isShowTouched() || m_selectedSquare.x<0 || m_selectedSquare.y<0)
			return;
		
		BoardCoords rotatedCoord = rotateLogical(m_selectedSquare); 
		// The square grows by half a square height on each side. For example, 64-pixel squares
		// give a highlight about 128 pixels wide, centred on the touched square.
		int dsquareWidth = (int)(m_caseSize.y/2);
		rectShape.setBounds(((int)caseLeft(rotatedCoord.x))-dsquareWidth,	((int)caseTop(rotatedCoord.y))-dsquareWidth,
							((int)caseLeft(rotatedCoord.x+1))+dsquareWidth,	((int)caseTop(rotatedCoord.y+1))+dsquareWidth);

		int colorsDrawables[] = {R.color.enlargedcell_current_pressed, R.color.enlargedcell_current_pressed_contour};
		// Draws twice: first filled, then as a stroked outline in the second colour.
		for(int i=0; i<colorsDrawables.length; i++) {
			rectShape.getPaint().setStyle(i==0?Paint.Style.FILL:Paint.Style.STROKE);
			rectShape.getPaint().setColor(getContext().getResources().getColor(colorsDrawables[i]));
			rectShape.draw(canvas);				
		}
		// Restores FILL so the next highlight call using the shared drawable paints solid
		// rectangles.
		rectShape.getPaint().setStyle(Paint.Style.FILL);
	}

	private void indicateAvailableMoves(Canvas canvas) {
		if(!isShowAvailableMoves())
			return;
		
		// Stroke width grows with the square size: 1 + 64/32 = 3 pixels for 64-pixel squares. The
		// same width is reused as the radius of each start dot.
		Paint paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(0xBB22FF11);
		paintLine.setStrokeWidth(1+(m_caseSize.y/32));
		paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		
		// Draws a dot on the first square of every legal move. Moves that start where the current
		// move starts also get their whole path drawn.
		for(int i=0; i<getMoveList().size(); i++) {
			BoardCoords firstCoord = ((ChessMove)getMoveList().get(i)).getCoordinates().elementAt(0);
			ScreenPoint firstPoint = getScreenCoordsBoardCase(rotateLogical(firstCoord));
			canvas.drawCircle((float)firstPoint.x, (float)firstPoint.y, paintLine.getStrokeWidth(), paintLine);
			// The size check keeps elementAt(0) from being called on an empty current move.
			if(getCurrentMove().getCoordinates().size()>0 && firstCoord.equals(getCurrentMove().getCoordinates().elementAt(0))) {
				indicateMove(canvas, ((ChessMove)getMoveList().get(i)).getCoordinates(), true, paintLine);
			}
		}
		
		paintLine.setColor(getContext().getResources().getColor(R.color.cell_current_mask));
		paintLine.setAlpha(255);
		paintLine.setStrokeWidth(Math.max(m_caseSize.y/16, 1));
		// Draws the move being entered on top in a thicker line. Its end is marked only when it
		// already equals a full legal move.
		indicateMove(canvas, getCurrentMove().getCoordinates(), isCompleteMove(), paintLine);
	}
	
	/**
	 * Draw lines indicating the move
	 * @param canvas Canvas where the indications have to be drawn
	 * @param coords Coordinates of the move
	 * @param complete Whether the move is complete, so that its last point is marked
	 * @param paintLine Paint used for drawing lines
	 */
	private void indicateMove(Canvas canvas, Vector<BoardCoords> coords, boolean complete, Paint paintLine) {
		// Draws a polyline through the square centres: a circle on the first point, then a segment
		// to each following point. When complete is true, the last point is pulled back toward the
		// previous one by reduceFromCenter and circled.
		if(coords==null || coords.size()==0)
			return;
		ScreenPoint previous = null;
		for(int i=0; i<coords.size(); i++) {
			ScreenPoint screen = getScreenCoordsBoardCase(rotateLogical(coords.elementAt(i)));
			if(previous!=null) {
				if(complete && i==coords.size()-1) {
					screen.x = reduceFromCenter(previous.x, screen.x);
					screen.y = reduceFromCenter(previous.y, screen.y);
					canvas.drawCircle((float)screen.x, (float)screen.y, paintLine.getStrokeWidth(), paintLine);
				}
				canvas.drawLine((float)previous.x, (float)previous.y, (float)screen.x, (float)screen.y, paintLine);
			} else {
				canvas.drawCircle((float)screen.x, (float)screen.y, paintLine.getStrokeWidth(), paintLine);			
			}
			
			previous = screen;
		}
	}

	private int playSound(SoundEffect effect) {
		if(isSoundFX()) {
			try {
				// Returns the manager's result; the method returns 0 when effects are off or
				// playing throws.
				return m_SoundManager.playSound(effect.ordinal());
			} catch(Exception e) {
				((ChessActivity)getContext()).traceException(e, false);
			}
		}	
		return 0;
	}

	/**
	 * Moves the second coordinate towards the first one by a fraction of the cell size
	 * @param coord1 first point
	 * @param coord2 second point
	 * @return The moved second coordinate
	 */
	private double reduceFromCenter(double coord1, double coord2) {
		// Each axis is handled on its own, so an equal coordinate stays put and straight lines
		// stay straight. Example: coord1 = 100, coord2 = 300 with 64-pixel squares gives dx = 8
		// and a result of 292. The result is truncated to a whole pixel.
		if(coord1!=coord2) {
			int dx = (int)Math.max(1, m_caseSize.y/8);
			if(coord1<coord2)
				coord2 = (int)(coord2 - dx);
			else
				coord2 = (int)(coord2 + dx);
		}
		return coord2;
	}
	
	private void setBoardSizeFromViewSize() {
 		// The board height is the shorter view side. In landscape the width may reach 1.1 times
 		// the height. A margin of max(6, size/64) is then split evenly around the squares.
 		int sizeSide = Math.min(m_nViewWidth, m_nViewHeight);
 		int sizeWidth = sizeSide;
 		// On landscape views the board area is extended horizontally
 		if(m_nViewWidth>m_nViewHeight)
 			sizeWidth = Math.min(m_nViewWidth, (int)(m_nViewHeight*1.1f));
 		
 		// Example: an 800x600 view gives sizeWidth = min(800, 660) = 660. The playing area is then
 		// 650x591, each square is 81.25x73.875, and the board rect starts at (5, 4).
 		PointF fObjectSize = new PointF((float)(sizeWidth - Math.max(6, sizeWidth/64)),(float) (sizeSide - Math.max(6, sizeSide/64)));
		m_caseSize.set(fObjectSize.x/m_numEdgeCases, fObjectSize.y/m_numEdgeCases);

		m_ExtBoardRect.set(0, 0, sizeWidth, sizeSide);
		m_BoardRect.left   = (int)((m_ExtBoardRect.width()  - fObjectSize.x)/2);
		m_BoardRect.top    = (int)((m_ExtBoardRect.height() - fObjectSize.y)/2);
		m_BoardRect.right  = (int)(m_BoardRect.left + fObjectSize.x);
		m_BoardRect.bottom = (int)(m_BoardRect.top  + fObjectSize.y);
 		// The view dimensions shrink to the board area, so onMeasure reports that size. m_bToDraw
 		// is set here and cleared at the end of prepareOfflineDraws.
 		m_nViewWidth = m_ExtBoardRect.width();
 		m_nViewHeight = m_ExtBoardRect.height();
 		m_bToDraw = true;
	}

	private void showAnalyzedMove(Canvas canvas) {
		// Draws nothing when the controller has no analysed move. Otherwise the move is drawn as a
		// complete path with a stroke one eighth of a square high.
		ChessMove analyzedMove = (ChessMove) m_gameController.AnalyzeMove();
		if(analyzedMove == null)
			return;
		
		Paint paintLine = new Paint();
		paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setAlpha(0xDD);
		paintLine.setColor(0xFFFF9922);
		paintLine.setStrokeWidth(m_caseSize.y/8);
		indicateMove(canvas, analyzedMove.getCoordinates(), true, paintLine);
	}
	
	@Override
	protected void applyMoveToGameStatus(Board newBoard) {
		newBoard.applyMove(getCurrentMove());
	}

	Bitmap bmpByManType(int manType) {
		// Negative piece values stand for an empty square and give null, which
		// drawPositionToCanvas skips.
		return manType < 0   ?  null  :  m_vPieces[manType];	
	}
	
	float caseLeft(int nCol) {
		// Left pixel edge of a column. Passing nCol+1 gives the right edge, which the highlight
		// methods use to build bounds; caseTop does the same for rows.
		return m_caseSize.x*nCol + m_BoardRect.left;
	}

	float caseTop(int nRow) {
		return m_caseSize.y*nRow + m_BoardRect.top;
	}
	
	@Override
	public GameTree createGameTree() {
	    return new ChessNotationBoard();
	}

	@Override
	protected void drawMove(Board board) {
		try {
			if(getCurrentMove()!=null) {
				Vector<BoardCoords> coords = getCurrentMove().getCoordinates();
				ChessBoard chessBoard = (ChessBoard)board;
				// Fewer than two coordinates give no start and end to animate between.
				if (coords.size() < 2)
					return;
				// The animation works on a copy, so the board passed in keeps the moving piece.
				ChessBoard oStatus = new ChessBoard(chessBoard);
				Bitmap bitmap = bmpByManType(oStatus.getPiece(coords.firstElement()));
				oStatus.setPiece(coords.firstElement(), -1);
				Bitmap bmpStatusGUIPosition = Bitmap.createBitmap(m_nViewWidth, m_nViewHeight, Bitmap.Config.RGB_565);
				Canvas oCanvas = new Canvas(bmpStatusGUIPosition);
				copyGUIPosition2Canvas(oCanvas, oStatus);
				int poses[] = new int[]{0,0};
				int posesy[] = new int[]{0,0};
				// Only the first two coordinates are used as end points, converted to screen
				// orientation.
				for(int i=0; i<2; i++) {
					BoardCoords boardCoords = rotateLogical(coords.get(i));
					poses[i] = manLeft(bitmap, boardCoords.x);
					posesy[i] = manTop(bitmap, boardCoords.y);
				}
				long duration = 260;
				long start = SystemClock.elapsedRealtime();
				// Duration scales with the square root of getDist: a value of 4 gives 260 * 2 =
				// 520 ms.
				long total = (long) (duration*Math.sqrt(coords.get(0).getDist(coords.get(1))));
				Rect destRect = new Rect();
				// The loop keeps drawing frames until the elapsed time passes total. perc runs
				// from 0 at the start square toward 1 at the end square.
				for(long millis = start; millis <= (start + total); millis = SystemClock.elapsedRealtime()) {
					float perc = (float)(millis - start) / (float)total;
					destRect.left = (int)((1-perc)*(poses[0]) + perc*poses[1]);
					destRect.top = (int)((1-perc)*(posesy[0]) + perc*posesy[1]);
					destRect.right = destRect.left + bitmap.getWidth();
					destRect.bottom = destRect.top + bitmap.getHeight();
					Canvas canvas = null;
					try {
						// lockCanvas can return null, for example while the surface is not ready.
						// The canvas is posted only when it was actually locked.
						canvas = m_oSurfaceHolder.lockCanvas();
						if (canvas != null) {
							canvas.drawBitmap(bmpStatusGUIPosition, 0, 0, null);
							canvas.drawBitmap(bitmap, null, destRect, null);
						}
					} finally {
						if (canvas != null)
							m_oSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
				playSound(SoundEffect.MOVE);
				if(isVibration()) {
					try {
						Vibrator vibrator = (Vibrator)getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE);
						// Failures while vibrating here are swallowed without tracing.
						vibrator.vibrate(30);
					} catch(Exception e) {
					}
				}
			}
		} catch (Exception e) {
			traceException(e,false,"drawMove");
			System.gc();
		} catch (OutOfMemoryError oome) {
			traceException(oome,false,"drawMove");
			System.gc();
		}
	}

	@Override
	protected void drawPositionToCanvas(Canvas offCanvas, Board board) {
		ChessBoard chessBoard = (ChessBoard)board;
		
		// Layers are drawn in this order, each over the last: background, last move, current move,
		// pieces, selected square, available moves, analysed move.
		offCanvas.drawBitmap(m_wallpaper, 0, 0, null);
		highlightLastMoveCases(offCanvas, m_rectShape);
		highlightCurrentMove(offCanvas, m_rectShape);

		BoardCoords bc = new BoardCoords();
		// Walks logical squares and draws each piece at its rotated screen square, so the board
		// reads from the right side.
		for (bc.y = 0; bc.y < m_numEdgeCases; bc.y++)
			for (bc.x = 0; bc.x < m_numEdgeCases; bc.x++) {
				int nMan = chessBoard.getPiece(bc);
				BoardCoords rotatedcoords = rotateLogical(bc); 
				Bitmap oBmp = bmpByManType(nMan);
				
				if (oBmp != null)
					offCanvas.drawBitmap(oBmp, manLeft(oBmp,rotatedcoords.x), manTop(oBmp,rotatedcoords.y), null);
			}

		highlightSelectedSquare(offCanvas, m_rectShape);
		indicateAvailableMoves(offCanvas);
		showAnalyzedMove(offCanvas);
	}

	void drawTextBackground(Canvas canvas, String text, int x, int y, Paint paint, int bgColor) {
		Paint paintBg = new Paint(paint);
		paintBg.setColor(bgColor);
    	// Draws the text in bgColor at every offset within ±offs, then in the normal paint on top,
    	// which gives an outline. With textSize 24, offs = 1 and nine background copies are drawn.
    	int offs = Math.max(1, (int)(paint.getTextSize()/16));
		for (int x2 = x-offs; x2 <= x+offs; x2++)
			for (int y2 = y-offs; y2 <= y+offs; y2++)
		    	canvas.drawText(text, x2, y2, paintBg);
    	canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Converts a touched screen position to the corresponding board coordinates
	 */
	protected BoardCoords getBoardCoords(ScreenPoint initialPoint) {
		// Scales the offset inside the board to 0..8 and clamps it to 0..7, so touches outside the
		// board snap to the nearest edge square. Example: left 5, width 650, x 400 gives 8*395/650
		// = 4.86, so column 4. The point is expected to be rotated already.
		int newX = (int) Math.max(0, Math.min(m_numEdgeCases-1, (double)m_numEdgeCases*(initialPoint.x-m_BoardRect.left)/m_BoardRect.width()));
		int newY = (int) Math.max(0, Math.min(m_numEdgeCases-1, (double)m_numEdgeCases*(initialPoint.y-m_BoardRect.top)/m_BoardRect.height()));
		return new BoardCoords(newX, newY);
	}
	
	@Override
	protected ChessMove getCurrentMove() {
		// Lazily creates an empty move, so callers in this class always get a non-null move.
		if(super.getCurrentMove()==null)
			this.setCurrentMove(new ChessMove());
		return (ChessMove) super.getCurrentMove();
	}

	/**
	 * Return the next coordinate of an available move nearest to the initial point,
	 * or null if none is close enough
	 * @param initialPoint touched screen point
	 */
	protected BoardCoords getNearestBoardCoord(ScreenPoint initialPoint) {
		// Candidates are the next squares of legal moves that are longer than the current move and
		// share all its squares so far. A candidate that is exactly the touched square wins at
		// once. Otherwise the nearest square centre by squared pixel distance is kept.
		int boardCoordsMinDistance = Integer.MAX_VALUE;
		BoardCoords nearestCoord = null;
		BoardCoords exactCoords =  getBoardCoords(initialPoint);
		for(int i=0; i<getMoveList().size(); i++) {
			if(((ChessMove)getMoveList().get(i)).getCoordinates().size() <= getCurrentMove().getCoordinates().size()) // Can't be a possibility
				continue;
			
			boolean possibility = true;
			//verify common coords
			for(int j=0; j<getCurrentMove().getCoordinates().size(); j++) {
				if(!((ChessMove)getMoveList().get(i)).getCoordinates().elementAt(j).equals(getCurrentMove().getCoordinates().elementAt(j))) {
					possibility = false;
					break;
				}
			}
			if(!possibility) // other moves
				continue; 

			BoardCoords coord = ((ChessMove)getMoveList().get(i)).getCoordinates().elementAt(getCurrentMove().getCoordinates().size());
			if(coord.equals(exactCoords)) 
				return exactCoords;
			
			int squareDistance = (int)initialPoint.getDist2(getScreenCoordsBoardCase(coord));
			if(boardCoordsMinDistance > squareDistance) {
				boardCoordsMinDistance = squareDistance;
				nearestCoord = coord;
			}
		}
		// The squared-distance limit is one square's area: with 80x80 squares the centre must be
		// under 80 pixels away, or null is returned.
		if(boardCoordsMinDistance<(m_caseSize.x*m_caseSize.y)) // The nearest point must be found in a square nearest to the point of initialPoint
			return nearestCoord;
		else
			return null;
	}
	
	ScreenPoint getScreenCoordsBoardCase(BoardCoords point) {
		// Centre of a square: (2x+1)/2 square widths from the left edge. With a 640-pixel board at
		// left 0, column 0 maps to x = 40.
		return new ScreenPoint(((point.x*2+1.0)*m_BoardRect.width()/m_numEdgeCases/2d)+m_BoardRect.left, 
								(double)((point.y*2+1.0)*m_BoardRect.height()/m_numEdgeCases/2d)+m_BoardRect.top);
	}
	
	boolean isCompleteMove() {
		// True only when some legal move has the same length as the current move and matches it
		// square for square.
		for(int i=0; i<getMoveList().size(); i++) {
			if(((ChessMove)getMoveList().get(i)).size() == getCurrentMove().size()) {
				boolean complete = true;
				for(int j=0; j<getCurrentMove().size(); j++) {
					if(!((ChessMove)getMoveList().get(i)).getCoordinates().elementAt(j).equals(getCurrentMove().getCoordinates().elementAt(j)))
						complete=false;
				}
				if(complete)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Loads bitmaps named prefix_colour_type into m_vPieces. On an exception it traces it and
	 * returns false, and pieces loaded before the failure stay in place.
	 */
	boolean loadPiecesSet(String pieceSetFile) { 
		try {
			String colorsIds[] = {"w", "b"};
			String typeOfPiecesIds[] = {"p","r","n","b","q","k"};
			for (int colorIndex=0; colorIndex<colorsIds.length; colorIndex++) {
				String prefix = pieceSetFile + "_" + colorsIds[colorIndex] + "_";
				for (int typeOfPieceIndex=0; typeOfPieceIndex<typeOfPiecesIds.length; typeOfPieceIndex++)
					m_vPieces[colorIndex*6+typeOfPieceIndex] = loadSinglePiece(prefix + typeOfPiecesIds[typeOfPieceIndex]);									 
			}
			return true;
		} catch(Exception e) {
			traceException(e,false,"Load Piece Set");
			return false;
		}
	}
	
	Bitmap loadSinglePiece(String pieceFile) {
		// Pieces are scaled to 90% of a square so they leave a margin; manLeft and manTop centre
		// them. The drawable is found by its resource name.
		int newWidth = (int)(0.9*m_caseSize.x);
		int newHeight = (int)(0.9*m_caseSize.y);
		int resid = getContext().getResources().getIdentifier(pieceFile, "drawable", getContext().getPackageName());
		return BitmapUtils.decodeSampledBitmapFromResource(getContext().getResources(), resid, newWidth, newHeight, true);
	}

	/**
	 * Returns bit flags for legal moves whose next square after the current move is destPlace. Bit
	 * 2 marks a move with promote() == 0 and bit 1 marks a promoting move, so 3 means both exist.
	 * It returns 0 when there is no match or the list is null.
	 */
	protected char lookForPossibleMove(BoardCoords destPlace) {
		char move = 0;
		if(getMoveList()==null)
			return move;
		
		for(int i=0; i<getMoveList().size(); i++) {
			if(((ChessMove)getMoveList().get(i)).getCoordinates().size() <= getCurrentMove().getCoordinates().size()) // Can't be a possibility
				continue;
			//verify common coords
			boolean possibility = true;
			for(int j=0; j<getCurrentMove().getCoordinates().size(); j++) {
				if(!((ChessMove)getMoveList().get(i)).getCoordinates().elementAt(j).equals(getCurrentMove().getCoordinates().elementAt(j))) {
					possibility = false;
					break;
				}
			}
			if(!possibility) // other moves
				continue; 
			// Can be a possibility
			if(((ChessMove)getMoveList().get(i)).getCoordinates().elementAt(getCurrentMove().getCoordinates().size()).equals(destPlace)) {
				if(((ChessMove)getMoveList().get(i)).promote()==0)
					move |= 2;
				else
					move |= 1;					
			}
		}
		return move;
	}
	
	int manLeft(Bitmap bmp, int nCol) {
		// Centres the bitmap in its square. With 80-pixel squares and a 72-pixel piece, the piece
		// starts 4 pixels inside the square.
		return (int)(m_BoardRect.left + m_caseSize.x*nCol + (m_caseSize.x - bmp.getWidth())/2);
	}

	int manTop(Bitmap bmp, int nRow) {
		return (int)(m_BoardRect.top + m_caseSize.y*nRow + (m_caseSize.y - bmp.getHeight())/2);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int calculatedHeight = MeasureSpec.getSize(heightMeasureSpec);
		m_nViewWidth = desiredWidth;
		// EXACTLY, or no desired height, takes the given size. AT_MOST caps the desired height at
		// that size, and UNSPECIFIED uses the desired height. setBoardSizeFromViewSize may then
		// shrink both dimensions before they are reported.
		if(heightMode == MeasureSpec.EXACTLY || desiredHeight()<=0)
			m_nViewHeight = calculatedHeight;
		else if(heightMode == MeasureSpec.AT_MOST)
			m_nViewHeight = Math.min(desiredHeight(), calculatedHeight);
		else
			m_nViewHeight = desiredHeight();
		setBoardSizeFromViewSize();
		setMeasuredDimension(m_nViewWidth, m_nViewHeight);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean eventHandled = true;
		
		// While not waiting for a move, touches are consumed and ignored. Actions other than down,
		// up and move return false unhandled.
		if(!isWaitingForMove())
			return eventHandled;

		if(getCurrentMove() == null)
			setCurrentMove(new ChessMove());
		if(!(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE))
			return false;

		if(event.getAction() == MotionEvent.ACTION_UP)
			m_selectedSquare.set(-1);
		
		ScreenPoint initialScreenPoint = rotateReal(new ScreenPoint(event.getX(), event.getY())); // the view is common for two players and it has to be transformed based on player shift
		BoardCoords bc = getBoardCoords(initialScreenPoint);
		BoardCoords nearestCoord = getNearestBoardCoord(initialScreenPoint); // logical coords
		// With no squares chosen yet, only a press near a legal start square begins a move; that
		// square becomes both the first coordinate and the selection.
		if(getCurrentMove().getCoordinates().size()==0) { // No coords for the current move
			if(nearestCoord!=null && event.getAction() == MotionEvent.ACTION_DOWN) { 
				getCurrentMove().clear();
				getCurrentMove().getCoordinates().add(nearestCoord);
				m_selectedSquare.set(nearestCoord);
			}
		} else {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// Releasing on the move's last square changes nothing, so a tap selects a piece
				// and a later tap picks the destination.
				if(!getCurrentMove().getCoordinates().lastElement().equals(bc)) {
					if(getCurrentMove().getCoordinates().lastElement().equals(bc) || (nearestCoord==null)) {
						if(!getCurrentMove().getCoordAt(0).equals(bc)) {
							 // When no continuation is near the release point, the move is
							 // cleared. It restarts from a legal start square near that point, if
							 // there is one. Releasing on the first square leaves the move
							 // unchanged.
							 getCurrentMove().clear();
							 nearestCoord = getNearestBoardCoord(initialScreenPoint);
							 
							 char move = lookForPossibleMove(nearestCoord);
							 if(move>0) // Move is possible
								 getCurrentMove().getCoordinates().add(nearestCoord);
						} // else, only one coord found, nothing else to do
					} else {
						char move = lookForPossibleMove(nearestCoord);
						if(move>0) { // Move is possible
							getCurrentMove().getCoordinates().add(nearestCoord);
							// A flag value other than 2 means a promoting move exists here. The
							// promotion piece is then chosen in the dialog; otherwise the
							// controller applies the move directly.
							if(move!=2) {
					            final Dialog dlg = new Dialog(getContext());
					            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					            dlg.setContentView(R.layout.promote_selection_dialog);
					            // The dialog cannot be cancelled, so one of the four pieces must
					            // be picked.
					            dlg.setCancelable(false);
					            
					            final int buttonIds[] = new int[]{R.id.btnQueen, R.id.btnRook, R.id.btnBishop, R.id.btnKnight};
					            // Piece indices follow loadPiecesSet's order p, r, n, b, q, k: 4
					            // queen, 1 rook, 3 bishop, 2 knight, matching the button order.
					            final int pieceTypes[] = new int[]{4, 1, 3, 2};
					            for(int i=0; i<buttonIds.length; i++) {
					            	Button button = ((Button)dlg.findViewById(buttonIds[i]));
					            	button.setOnClickListener(new PromotionClickListener(this, pieceTypes, i, dlg));
					            }
				                
				            	dlg.show();
			            	} else 
					        	m_gameController.applyMove();
						}
					}
				}
			} else { // ACTION_DOWN and ACTION_MOVE
				if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
					// Returns early without redrawing when the selection would not change. This
					// avoids a full redraw for each move event inside the same square.
					if(m_selectedSquare.equals(nearestCoord) || (nearestCoord==null && m_selectedSquare.equals(bc)))
						return eventHandled;
					if(nearestCoord!=null)
						m_selectedSquare.set(nearestCoord);
					else
						if(bc!=null)
							m_selectedSquare.set(bc);
						else
							m_selectedSquare.set(-1);
				}
			}
		}
		drawPosition();
		return eventHandled;
	}

	@Override
	protected void prepareOfflineDraws() {
		// Clear used and old images
		if (m_wallpaper != null)
			m_wallpaper.recycle();	
		// Old bitmaps are recycled before new ones are allocated at the current size. This method
		// therefore has to run after setBoardSizeFromViewSize.
		m_wallpaper = null;
		for(int i=0; i<m_vPieces.length; i++) {
			if(m_vPieces[i]!=null)
				m_vPieces[i].recycle();
			m_vPieces[i] = null;
		}
		System.gc();

		Canvas oCanvas = new Canvas();
		m_wallpaper = Bitmap.createBitmap(m_ExtBoardRect.width(), m_ExtBoardRect.height(), Bitmap.Config.RGB_565);
		oCanvas.setBitmap(m_wallpaper);
	    oCanvas.drawColor(0xFF49350A);
		Bitmap oBmp;
		int cellLightColorId = 0;
		int cellDarkColorId = 0;
		byte boardType = BasePrefs.getBoardType();
		byte piecesType = BasePrefs.getPiecesType();
				
		try {
			// boardType picks a background image and a light and dark square colour; values other
			// than 1-3 use the same choice as 0. If decoding throws, the background keeps only the
			// plain base colour.
			switch(boardType) {
			case 0:
				oBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walnut_dark);
				cellLightColorId = R.color.cell_light_walnut_dark;
				cellDarkColorId = R.color.cell_dark_walnut_dark;
				break;
			case 1:
				oBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.marmo_green);
				cellLightColorId = R.color.cell_light_marmo_green;
				cellDarkColorId = R.color.cell_dark_marmo_green;
				break;
			case 2:
				oBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.water);
				cellLightColorId = R.color.cell_light_water;
				cellDarkColorId = R.color.cell_dark_water;
				break;
			case 3:
				oBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.wood2);
				cellLightColorId = R.color.cell_light_wood2;
				cellDarkColorId = R.color.cell_dark_wood2;
				break;
			default:
				oBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.walnut_dark);
				cellLightColorId = R.color.cell_light_walnut_dark;
				cellDarkColorId = R.color.cell_dark_walnut_dark;
				break;
			}
			oCanvas.drawBitmap(oBmp, null, m_ExtBoardRect, null);
		} catch(Exception e) {
	    	((ChessActivity) getContext()).traceException(e, false, "Exception decoding background/colors");
		}
		
		int textSize = (int) (0.3*m_caseSize.x);
	    Paint paint = new Paint();
	    paint.setTextSize(textSize);
    	paint.setColor(Color.YELLOW);

		ShapeDrawable brect = new ShapeDrawable(new RectShape());
		for (int row=0; row < m_numEdgeCases; row++) {
			for (int col=0; col < m_numEdgeCases; col++) {
				// A square is light when its row and column have the same parity, so (0,0) is
				// light.
				boolean lightCell = (row%2)==(col%2);
				if (lightCell)
					brect.getPaint().setColor(getContext().getResources().getColor(cellLightColorId));
				else
					brect.getPaint().setColor(getContext().getResources().getColor(cellDarkColorId));
				brect.setBounds((int)(m_caseSize.x*col + m_BoardRect.left),	(int)(m_caseSize.y*row + m_BoardRect.top),
								(int)(m_caseSize.x*(col+1) + m_BoardRect.left), (int)(m_caseSize.y*(row+1) + m_BoardRect.top));
				brect.draw(oCanvas);
			}
			
			int leftside = row;
			// Labels run in reverse when player 0 is not human: row 0 shows 'h' and '1' instead of
			// 'a' and '8'. The letter goes along the top edge and the number along the left edge.
			if(m_gameController.player(0).kind!=PlayerKind.Human)
				leftside = m_numEdgeCases-1-row;
			
			drawTextBackground(oCanvas, String.valueOf((char)('a'+leftside)), (int)(m_caseSize.x*row + m_BoardRect.left + 1), m_BoardRect.top+textSize+1, paint, Color.BLACK);
			drawTextBackground(oCanvas, String.valueOf((char)('8'-leftside)), (int)(m_BoardRect.left + 1), (int)(m_caseSize.y*(row+1) + m_BoardRect.top - 2), paint, Color.BLACK);
		}

		// Piece types other than 0 and 1 load nothing. The entries cleared above then stay null,
		// and no pieces are drawn.
		switch(piecesType) {
			case 0:
				loadPiecesSet("cp0");
				break;
			case 1:
				loadPiecesSet("cp1");
				break;
		}

		m_bToDraw = false;
		System.gc();
	}

	boolean promotion(byte type, int row) {
		// True for type 2 only on row 0, and for type 0 only on the last row; any other type gives
		// false.
		if (type == 2)
			return (row == 0);
		else
			if (type == 0)
				return (row == m_numEdgeCases-1);
		return false; 
	}
	
	BoardCoords rotateLogical(BoardCoords logicalCoord) {
		// The board is flipped when "player 0 is human" equals "sides not swapped". That covers a
		// human player 0 without a swap, or a non-human player 0 with one. A flip maps (x, y) to
		// (7-x, 7-y), so (0,0) becomes (7,7); otherwise the same object is returned.
		boolean rotation = ((m_gameController.player(0).kind==PlayerKind.Human) == (!isSwapSides()));
		if(rotation) // if it is necessary to show the board from another side
			return new BoardCoords(m_numEdgeCases-1-logicalCoord.x, m_numEdgeCases-1-logicalCoord.y);
		return logicalCoord;
	}
	
	ScreenPoint rotateReal(ScreenPoint screenPoint) {
		// Uses the same condition as rotateLogical so touches land on the square that was drawn
		// there. The point is mirrored through the board centre: with left 5 and width 650, x =
		// 100 becomes 560.
		boolean rotation = ((m_gameController.player(0).kind==PlayerKind.Human) == (!isSwapSides()));
		if(rotation) // if it is necessary to show the board from another side
			return new ScreenPoint(m_BoardRect.width()-(screenPoint.x-m_BoardRect.left)+m_BoardRect.left, 
					m_BoardRect.height()-(screenPoint.y-m_BoardRect.top)+m_BoardRect.top);
		return screenPoint;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A new surface size recomputes the board geometry and redraws.
		m_nViewWidth = width;
		m_nViewHeight = height;
 		setBoardSizeFromViewSize();
		drawPosition();	
	}

    /**
     * Both overloads pass the error to the activity, so the context must be a ChessActivity.
     */
    void traceException(Throwable t, boolean throwChained) {
        traceException(t, throwChained, null);
    }
    
    void traceException(Throwable t, boolean throwChained, String customMessage) {
    	((ChessActivity) getContext()).traceException(t, throwChained, customMessage);
    }

	/**
	 * Unlike the vibration in drawMove, failures here are traced.
	 */
	void vibrate(long millis) {
		if(isVibration()) {
			try {
				Vibrator vibrator = (Vibrator)getContext().getSystemService(android.content.Context.VIBRATOR_SERVICE);
				vibrator.vibrate(millis);
			} catch(Exception e) {
				((ChessActivity)this.getContext()).traceException(e, false);
			}
		}	
	}

	@Override
	public void winnerDialog(int player, int reason) {
		// The reason is not used; only the player is passed to the general winner dialog.
		super.winnerDialogGeneral(player, null);
	}
}
