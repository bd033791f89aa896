/*
 * Performs one blocking HTTP exchange with the Apache HttpClient and returns the status code, body
 * bytes and headers as an HttpResponseData. The method code picks GET (0) or POST (1), and entries
 * of the property map become request headers. The response is read in full before the finally
 * block shuts down the client's connection manager. Failures become HttpException values with
 * numeric codes: 5 for an unknown method, 7 for a URL the request constructor rejects, 4 for
 * protocol errors and 3 for other I/O errors. SSL peer failures go through convertSslException
 * instead.
 */
package com.netease.mpay.ps.codescanner.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ApacheHttpTransport extends HttpTransport {
    @Override
    protected HttpResponseData execute(int requestMethod, String url, HashMap requestProperty,
            byte[] requestData, int connectTimeout, int readTimeout) throws HttpException {
        HttpUriRequest request;
        // Timeouts are in milliseconds, and with HttpClient a value of 0 means no limit. Each call
        // builds its own client with these settings, and closes its connections after sending.
        BasicHttpParams timeoutParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(timeoutParams, connectTimeout);
        HttpConnectionParams.setSoTimeout(timeoutParams, readTimeout);
        HttpClient client = new DefaultHttpClient(timeoutParams);

        try {
            switch (requestMethod) {
            case 0:
                request = new HttpGet(url);
                break;
            case 1:
                HttpPost post = new HttpPost(url);
                // A POST with null or zero-length data is sent with no entity at all, rather than
                // with an empty body.
                if (null != requestData && requestData.length != 0) {
                    post.setEntity(new ByteArrayEntity(requestData));
                }
                request = post;
                break;
            default:
                throw new HttpException(5, requestMethod
                        + " is not a valid request method");
            }
        } catch (IllegalArgumentException e) {
            // HttpGet and HttpPost parse the URL with URI.create, which throws
            // IllegalArgumentException on a malformed address such as one containing a space, and
            // that case is reported as code 7.
            throw new HttpException(7, "Illegal character in url address: " + url);
        }
        if (requestProperty != null && requestProperty.size() > 0) {
            // Request property.
            Set<Map.Entry<String, String>> entrySet = requestProperty.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // setHeader replaces any header already set under the same name, so each map key
                // yields exactly one request header.
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        try {
            HttpResponse response = client.execute(request);
            final int statusCode = response.getStatusLine().getStatusCode();
            // A response such as 204 No Content carries no entity, and so no body.
            final HttpEntity entity = response.getEntity();
            final InputStream resultIs = null == entity ? null : entity.getContent();
            byte[] body = null;
            if (null != resultIs) {
                // The whole body is buffered in memory as a byte array, so a very large response
                // is held in full before this method returns.
                body = StreamUtils.readBytes(resultIs);
            }
            HttpResponseData responseData = new HttpResponseData();
            responseData.statusCode = statusCode;
            responseData.body = body;
            responseData.headers = new HashMap();
            Header[] headers = response.getAllHeaders();
            for (Header header : headers) {
                // Repeated response headers, such as two Set-Cookie lines, collapse to the last
                // value, because put overwrites the earlier entry stored under the same name.
                responseData.headers.put(header.getName(), header.getValue());
            }
            return responseData;
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it must be caught before
            // the general IOException handler to keep its own code 4.
            throw new HttpException(4, e.getMessage());
        } catch (SSLPeerUnverifiedException e) {
            // SSLPeerUnverifiedException is also an IOException, and it is caught here so that it
            // gets its own conversion instead of code 3.
            throw convertSslException(e);
        } catch (IOException e) {
            throw new HttpException(3, e.getMessage());
        } finally {
            // The body is read in full above, so closing the client's connections loses nothing.
            client.getConnectionManager().shutdown();
        }
    }
}
