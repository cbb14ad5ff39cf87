public class BaseInfo
{
	public short type=-1,subt=-1;
	public byte cls=-1;
	public short pid=-1;
	public int minv=-2,t;
	public byte id=1;
	
	public BaseInfo() {}
}
