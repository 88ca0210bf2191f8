/*
 * Returns each RSSI sample unchanged and ignores its timestamp.
 */
package signal;

class IdentityFilter implements Filter {

    @Override
    public int filter(int rssi, long timeMillis) {
        return rssi;
    }
}
