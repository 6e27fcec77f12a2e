package my.com.pririvo.http;

import my.com.pririvo.commons.AESBufferEncryption;
import my.com.pririvo.http.client.HttpClientWrapper;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * A module client as CommunicationCore builds the app's, but executing synchronously. Encrypted: AES
 * with the X-Auth-Module header, as the app's main client. Without module names: the compound
 * client (one JSON object, the method in the path).
 */
public class SyncModuleClient extends HttpClientWrapper {
    private final boolean encrypted;
    private final boolean moduleNames;

    public SyncModuleClient(String url, boolean encrypted, boolean moduleNames) {
        // Without encryption bodies go plain.
        super(url, encrypted ? new AESBufferEncryption() : null);
        this.encrypted = encrypted;
        this.moduleNames = moduleNames;
    }

    @Override
    public <T> T execute(ModuleRequest<T> moduleRequest) throws Exception {
        // Runs on the calling thread, so a proxy call returns the result or throws directly.
        return moduleRequest.execute();
    }

    @Override
    public <T> boolean handleResponseException(ModuleRequest<T> moduleRequest, Exception e) {
        return false;
    }

    @Override
    public void onReqest(HttpRequestBase request) {
        if (encrypted) {
            // The header goes only with encrypted calls, marking the body as AES.
            request.setHeader("X-Auth-Module", "true");
        }
    }

    @Override
    public boolean useModuleNames() {
        return moduleNames;
    }

    @Override
    public boolean useSingleJSONObject() {
        // Always the opposite of useModuleNames: either module names or one JSON object, never
        // both.
        return !moduleNames;
    }
}
