package dorvebex;

/**
 * A square of a board: column x and row y.
 */
public class BoardCoords implements Cloneable
{
	public int x, y;

	public BoardCoords()
	{
	}

	public BoardCoords(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	@Override
	public BoardCoords clone()
	{
		return new BoardCoords(x, y);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || o.getClass() != getClass())
			return false;
		BoardCoords other = (BoardCoords) o;
		return x == other.x && y == other.y;
	}

	@Override
	public int hashCode()
	{
		return 31 * x + y;
	}

	/**
	 * Sets both x and y to v.
	 */
	public void set(int v)
	{
		x = v;
		y = v;
	}

	public void set(BoardCoords o)
	{
		x = o.x;
		y = o.y;
	}

	/**
	 * @return the squared euclidean distance to o (dx*dx + dy*dy).
	 */
	public int getDist(BoardCoords o)
	{
		int dx = x - o.x;
		int dy = y - o.y;
		return dx * dx + dy * dy;
	}
}
