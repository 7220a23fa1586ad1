/*
 * Receives each complete 0x7e-delimited frame that MinaClientHandler cuts out.
 */
package www.wushenginfo.com.taxidriver95128.service;

public interface ProtocolInterface {
    abstract public void onDataAnaly(byte data[]);
}
