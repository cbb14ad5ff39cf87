public final class IndexedInfo extends BaseInfo
{
	public int ixf;
	public int ixn;

	public IndexedInfo()
	{
		ixf=-1;
		ixn=-1;
	}
}
