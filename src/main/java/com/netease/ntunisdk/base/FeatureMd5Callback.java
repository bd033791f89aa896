/*
 * Second step of a feature update. ProcessResult receives the md5 text published for a feature
 * file and starts a fetch of featureUrl. The nested callback hashes the fetched body and compares
 * that digest with the published md5, ignoring case. Only when they match does it parse the JSON
 * and write each listed feature into the SDK's props through inst. Nothing is set when either
 * download is empty, the digests differ or the JSON has no features object.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FeatureMd5Callback
  implements WgetDoneCallback
{
  final String featureUrl;
  final SdkBase inst;

  FeatureMd5Callback(String featureUrl, SdkBase inst)
  {
    this.featureUrl = featureUrl;
    this.inst = inst;
  }
  
  public final void ProcessResult(final String featureMd5Result)
  {
    UniSdkUtils.d("UniSDK FeatureUpdate", "features md5 api result:" + featureMd5Result);
    // With an empty md5 answer the feature file is never fetched.
    if (!TextUtils.isEmpty(featureMd5Result))
    {
      UniSdkUtils.d("UniSDK FeatureUpdate", "feature url:" + this.featureUrl);
      NetUtil.wgetIncludeNewLine(this.featureUrl, new WgetDoneCallback()
      {
        public final void ProcessResult(String featureResult)
        {
          UniSdkUtils.d("UniSDK FeatureUpdate", "features result:" + featureResult);
          if (!TextUtils.isEmpty(featureResult))
          {
            // The body's bytes in the platform default charset are hashed; md5Hex yields
            // lower-case hex, hence the case-insensitive compare below.
            String contentMd5 = FeatureUpdate.md5Hex(featureResult.getBytes());
            UniSdkUtils.d("UniSDK FeatureUpdate", "features content md5 result:" + contentMd5);
            // only apply the features when the content matches the published md5
            if (featureMd5Result.equalsIgnoreCase(contentMd5))
            {
              try
              {
                // Expected shape is {"features": {name: {"type": ..., "value": ...}}}; for example
                // {"a": {"type": "int", "value": 3}} sets prop a to 3.
                JSONObject features = ((JSONObject)new JSONTokener(featureResult).nextValue()).optJSONObject("features");
                if (features == null)
                {
                  return;
                }
                Iterator<String> keys = features.keys();
                while (keys.hasNext())
                {
                  String key = keys.next();
                  JSONObject feature = features.optJSONObject(key);
                  if (feature != null)
                  {
                    UniSdkUtils.d("UniSDK FeatureUpdate", key + " feature:" + feature.toString());
                    String type = feature.optString("type");
                    // Only the exact type "String" stores a string. "int", and any other or
                    // missing type, store value as an int, which optInt makes 0 when it can't be
                    // read as a number.
                    if ("String".equals(type))
                    {
                      inst.setPropStr(key, feature.optString("value"));
                    }
                    else if ("int".equals(type))
                    {
                      inst.setPropInt(key, feature.optInt("value"));
                    }
                    else
                    {
                      inst.setPropInt(key, feature.optInt("value"));
                    }
                  }
                  else
                  {
                    UniSdkUtils.d("UniSDK FeatureUpdate", "feature " + key + " null");
                  }
                }
              }
              catch (JSONException e)
              {
                e.printStackTrace();
                UniSdkUtils.d("UniSDK FeatureUpdate", "feature result json exception");
              }
            }
            else
            {
              UniSdkUtils.d("UniSDK FeatureUpdate", "features md5 is difference");
            }
          }
        }
      });
    }
  }
}
