/**
 * Adds a map position to BaseInfo; both coordinates start at -1.
 */
public final class IndexedInfo extends BaseInfo
{
	public int posX;
	public int posY;

	public IndexedInfo()
	{
		posX=-1;
		posY=-1;
	}
}
