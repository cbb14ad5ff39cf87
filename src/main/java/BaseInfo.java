/**
 * Mutable data record whose short and byte ids default to -1 and whose param defaults to -2.
 */
public class BaseInfo
{
	public short type=-1,nextId=-1;
	public byte command=-1;
	public short targetId=-1;
	public int param=-2,condition;
	public byte contactState=1;
	
	public BaseInfo() {}
}
