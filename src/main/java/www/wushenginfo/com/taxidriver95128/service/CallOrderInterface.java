/*
 * Declares the callbacks that a listener implements to receive order events. They cover a new
 * order, its confirmation or cancellation, a forced logout with a reason code, plain text, and
 * generic and order acknowledgements.
 */
package www.wushenginfo.com.taxidriver95128.service;

import www.wushenginfo.com.taxidriver95128.utils.Entity.CallOrderCalss;

public interface CallOrderInterface {
    abstract public void CallOrder_Down(CallOrderCalss order);
    abstract public void Force_Offline(byte reason,String msg);
    abstract public void GenericACK(int id,int result,int serial);
    abstract public void TextDown(String msg);
    abstract public void OrderGenericACK(int id,int reason,int orderid,int serial);
    abstract public void CallOrder_Comfirm(CallOrderCalss order,boolean success);
    abstract public void CallOrder_Cancanl(CallOrderCalss order,String time);
}
