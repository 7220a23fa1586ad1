// Binder interface that SocketService and RecommendService both offer, so each can bind the other.
package www.wushenginfo.com.taxidriver95128;

interface ProcessService {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
    String getServiceName();
}
