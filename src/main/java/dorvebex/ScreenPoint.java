package dorvebex;

/**
 * A point on the screen, in pixels.
 */
public class ScreenPoint
{
	public double x, y;

	public ScreenPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * @return the squared distance to o.
	 */
	public double getDist2(ScreenPoint o)
	{
		double dx = x - o.x;
		double dy = y - o.y;
		return dx * dx + dy * dy;
	}
}
