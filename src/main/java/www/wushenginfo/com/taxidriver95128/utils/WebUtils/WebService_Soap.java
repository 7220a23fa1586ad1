/*
 * Calls one SOAP 1.1 operation at a fixed namespace and endpoint, passing string arguments by
 * position, and returns the response as text.
 */
package www.wushenginfo.com.taxidriver95128.utils.WebUtils;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import www.wushenginfo.com.taxidriver95128.utils.Common.CommonUtils;

public class WebService_Soap {
    private String SERVICE_NS;
    private String SERVICE_URL;

    public WebService_Soap(String SERVICE_NS, String SERVICE_URL) {
        this.SERVICE_NS = SERVICE_NS;
        this.SERVICE_URL = SERVICE_URL;
    }

    /**
     * Soap连接
     *
     * @param methodName webservice中的方法名称
     * @param Parameters webservice中参数值（按顺序）不设定参数名称
     * @return String对象
     * @throws XmlPullParserException
     * @throws IOException
     */
    public String getString(String methodName, String[] Parameters) throws org.xmlpull.v1.XmlPullParserException, IOException {
        // 创建HttpTransportSE对象，传递WebService服务器地址
        HttpTransportSE httpTransportSE = new HttpTransportSE(SERVICE_URL);
        // With debug off, the transport keeps no dumps of the request or response.
        httpTransportSE.debug = false;
        // 创建SoapObject对象
        SoapObject soapObject = new SoapObject(SERVICE_NS, methodName);
        // SoapObject添加参数
        String str = "";
        // Arguments are named by position, so {"a","b"} becomes arg0=a and arg1=b, and the log
        // line reads "a   |   b   |   ". A null array throws here.
        for (int i = 0; i < Parameters.length; i++) {
            soapObject.addProperty("arg" + i, Parameters[i]);
            str = str + Parameters[i] + "   |   ";
        }
        CommonUtils.debug("web_Soap", methodName + "    " + str);
        // 实例化SoapSerializationEnvelope，传入WebService的SOAP协议的版本号
        SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.bodyOut = soapObject;
        // 设置是否调用的是.Net开发的WebService
        soapSerializationEnvelope.dotNet = false;
        CommonUtils.debug("web_Soap", SERVICE_NS + methodName);
        // call makes a blocking HTTP request, so getString must run off Android's main thread; the
        // SOAPAction header is passed as null.
        httpTransportSE.call(null, soapSerializationEnvelope);

        // 获取返回的数据
        Object object = soapSerializationEnvelope.getResponse();
        // 获取返回的结果（无返回值时为null，由调用者处理）
        String result = object == null ? null : object.toString();
        // The result is null when the response carries no value; transport and parse errors reach
        // the caller as IOException or XmlPullParserException.
        return result;
    }
}
