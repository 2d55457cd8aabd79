/*
 * Runs one HTTP GET on a background thread and hands the response body, or null on failure, to a
 * `Delegate` through `onPostExecute` on the UI thread. Optional parameters are URL-encoded and
 * appended to the query string before the request is made.
 */
package com.talveto.component.plugin.toutiao;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ReqTask extends AsyncTask<Void, Void, String> {
    private static final String TAG="ReqTask";
    public interface Delegate{
        void execute(String data);
    }
    private Delegate delegate=null;
    private Map<String,String> reqParams=null;
    private String reqUrl=null;

    /**
     * `delegate` must not be null, because `onPostExecute` calls it unconditionally; `reqParams`
     * may be null.
     */
    public ReqTask(Delegate delegate, Map<String,String> reqParams, String reqUrl) {
        this.delegate=delegate;
        this.reqParams=reqParams;
        this.reqUrl=reqUrl;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection=null;
        BufferedReader in = null;
        try{
            StringBuilder fullUrl=new StringBuilder(reqUrl);
            if (reqParams!=null) {
                for (Map.Entry<String,String> param : reqParams.entrySet()) {
                    fullUrl.append(fullUrl.indexOf("?")<0 ? "?" : "&")
                            .append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            URL url=new URL(fullUrl.toString());
            connection=(HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each time out after 5 seconds, which surfaces as an `IOException`
            // and a null result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            // `HttpURLConnection` throws here for 4xx and 5xx statuses, so error responses also
            // end as null.
            InputStream inStream = connection.getInputStream();
            in = new BufferedReader(new InputStreamReader(inStream));
            StringBuilder response=new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // `readLine` drops line breaks, so a body of "a\nb" comes back as "ab".
                response.append(line);
            }
            return response.toString();
        }
        catch (MalformedURLException e){
            // Each exception is only printed; control then reaches the final `return null`.
            e.printStackTrace();
        }
        catch (ProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // This cleanup also runs after the successful return above, closing the reader and
            // disconnecting.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection!=null){
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread; a null argument means the request failed.
        delegate.execute(s);
    }
}
