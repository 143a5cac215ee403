// Stand-in for the JPush SDK's alias/tag result callback (not served); JPushInterface calls it
// with 0 (success), the alias and the tags it was given.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
