/*
 * Apache HttpClient socket factory that opens TLS sockets from its own SSLContext. That context is
 * built once in the constructor from the given trust store. Both createSocket overrides draw
 * sockets from it. For layered sockets, the host name is checked by the inherited verifier before
 * the socket is returned.
 */
package com.fenneLin.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory  
{
    /**
     * Created when the field is initialized, before the constructor body runs, so the context
     * exists by the time init is called.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
  
    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
    {  
        super(truststore);  
        // validate server certificates against the given trust store (system default when null)
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);
        // A null key manager array means no client certificate is presented.
        sslContext.init(null, tmf.getTrustManagers(), null);  
    }  
  
    @Override  
    public Socket createSocket() throws IOException 
    {  
        return sslContext.getSocketFactory().createSocket();  
    }  
  
    @Override  
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {  
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // verify throws IOException on mismatch, so the caller never receives a socket for the
        // wrong host.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }  
}
