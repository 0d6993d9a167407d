/*
 * Checks how ReadProperties builds request URLs. After Singletons.reset and a domain name set in
 * SharePreferenceUtil, each connect call must give the domain, then "/Android/", then the named
 * path with its arguments in parentheses in that path's own order. Every listed path key must also
 * resolve to a non-empty value.
 */
package com.oblenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.oblenix.other.service.ReadProperties;
import com.oblenix.util.SharePreferenceUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request URLs: domain from the preferences, paths from interface.properties. */
@RunWith(RobolectricTestRunner.class)
public class ReadPropertiesTest {

    @Test
    public void urlFormsPutTheArgumentsInEachOrder() throws Exception {
        // Reset first so that ReadProperties.getInstance and SharePreferenceUtil.getInstance build
        // new instances for this test's application.
        Singletons.reset();
        Context context = RuntimeEnvironment.getApplication();
        SharePreferenceUtil.Companion.getInstance(context).setDomainName("http://localhost:8080");
        ReadProperties p = ReadProperties.Companion.getInstance(context);
        // The expected prefix is the domain name set above followed by "/Android/".
        String base = "http://localhost:8080/Android/";

        assertEquals(base + "GetTasks(M1)", p.connect(null, "GetTasks", null, "M1", null, null));
        assertEquals(base + "GetSinglePerson(M1,P9)", p.connect(null, "GetSinglePerson", null, "M1", "P9", null));
        // UpdateStatus puts the third argument last: ("3", "M1", "T5") gives "(M1,T5,3)".
        assertEquals(base + "UpdateStatus(M1,T5,3)", p.connect(null, "UpdateStatus", "3", "M1", "T5", null));
        // GetBusinessAds uses the five-argument form and puts the third argument in the middle:
        // ("2", "M1", "P9") gives "(M1,2,P9)".
        assertEquals(base + "GetBusinessAds(M1,2,P9)", p.connect(null, "GetBusinessAds", "2", "M1", "P9"));
        assertEquals(base + "AndroidAddRecord", p.connect(null, "AndroidAddRecord", null, null, null, null));
        // A map argument becomes a query string with "&" after each pair, so {v=1} gives "?v=1&".
        assertEquals(base + "GetConfigInfo(M1)?v=1&",
                p.connect(null, "GetConfigInfo", null, "M1", null, Collections.singletonMap("v", "1")));
        // an incomplete argument set falls back to the given address
        assertEquals("fallback", p.connect("fallback", "GetAds", "1", "M1", null));

        for (String key : new String[]{"GetTasks", "UpdateStatus", "GetConfigInfo", "AndroidGetAllPersonsJson",
                "GetSinglePerson", "GetDlSinglePages", "GetAds", "GetBusinessAds", "GetDlPatch", "AndroidAddRecord",
                "UploadADRecord"}) {
            // The key is the assertion message, so a failure names the missing path.
            assertFalse(key, p.getValue(key).isEmpty());
        }
    }
}
