/*
 * Value object pairing a platform type with Android client details, with equality, hashing and
 * text built from both fields. The type may be null and is handled with a null check, while
 * androidClientInfo is dereferenced directly by equals and hashCode.
 */
package unnamed;

public final class ClientInfo extends ClientInfoBase {
    public final MessagingPlatform clientType;
    public final AndroidClientInfo androidClientInfo;

    public ClientInfo(MessagingPlatform clientType, AndroidClientInfo androidClientInfo) {
        this.clientType = clientType;
        this.androidClientInfo = androidClientInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClientInfoBase)) {
            return false;
        }
        ClientInfoBase clientInfoBase = (ClientInfoBase) obj;
        MessagingPlatform clientType = this.clientType;
        // Two objects are equal when both types are null or equal and the Android infos are equal.
        return (clientType == null ? ((ClientInfo) clientInfoBase).clientType == null : clientType.equals(((ClientInfo) clientInfoBase).clientType)) && this.androidClientInfo.equals(((ClientInfo) clientInfoBase).androidClientInfo);
    }

    @Override
    public final int hashCode() {
        // With a null type this is (0 ^ 1000003) * 1000003, then XOR the Android info's hash, so
        // equal objects give equal hashes.
        return (((this.clientType == null ? 0 : this.clientType.hashCode()) ^ 1000003) * 1000003) ^ this.androidClientInfo.hashCode();
    }

    @Override
    public final String toString() {
        return "ClientInfo{clientType=" + this.clientType + ", androidClientInfo=" + this.androidClientInfo + "}";
    }
}
