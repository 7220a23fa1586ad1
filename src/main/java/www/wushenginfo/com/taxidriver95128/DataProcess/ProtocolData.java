/*
 * Declares ProtocolData, a class with no fields or methods.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

public class ProtocolData {
}
