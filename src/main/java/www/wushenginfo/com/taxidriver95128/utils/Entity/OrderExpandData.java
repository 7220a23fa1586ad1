/*
 * An id, a length and a string of order extension data.
 */
package www.wushenginfo.com.taxidriver95128.utils.Entity;

public class OrderExpandData 
{
	public int id ; //ID号
	public int len ;//扩展消息长度
	public String data;//字符串，结束符为\0
}
