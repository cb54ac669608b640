/*
 * Checks whether a URL's host is the host of Contacts.onlineUrl or Contacts.testUrl, or a
 * subdomain of either.
 */
package cn.vellalix.ancient.util;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

public class NetworkDomainUtil {

    public static boolean checkDomainName(String inputUrl) throws URISyntaxException {

        Log.e("inputUrl",inputUrl);

//        检查的域名
        String[] domainName = {getHost(Contacts.onlineUrl), getHost(Contacts.testUrl)};

        String host;

        // This one URL takes its host from the plain string splitter rather than java.net.URI, and
        // skips the http/https check.
        if(inputUrl.equals(Contacts.nabob_ranking)){
            host = getHost(inputUrl);
        }else {
            if (inputUrl.startsWith("http://") || inputUrl.startsWith("https://")) {
                URI url;
                // The query is cut off before parsing, so only scheme, host and path must be valid
                // URI syntax; otherwise URISyntaxException reaches the caller.
                if (inputUrl.indexOf("?") != -1) {
                    url = new URI(inputUrl.substring(0,inputUrl.indexOf("?")));
                } else {
                    url = new URI(inputUrl);
                }
                host = url.getHost();
            } else {
                return false;
            }
        }

        for (String str : domainName) {
            // The leading dot lets "a.web.app.example" match while "xweb.app.example" does not.
            if (host.endsWith("." + str) || host.equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static String getHost(String url) {
        String host = url;
        int doubleslash = host.indexOf("://");
        if (doubleslash != -1) {
            doubleslash += 3;
            host = host.substring(doubleslash);
        }
        int end = host.indexOf("/");
        return end != -1 ? host.substring(0, end) : host;
    }
}
