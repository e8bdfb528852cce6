/*
 * Turns message data maps into localized notification and message text, using per-language rule
 * sets kept in one JSONObject. That object is seeded from shared preferences or from the bundled
 * echat_rule.json asset, whichever has the higher version. It can later be replaced for one
 * language from a server response or merged in by language key, and each of these changes is
 * written back to preferences. Lookups pick the set for the current LanguageManager language or
 * fall back to "default", choose a rule by matching the message's mt/type or et fields, and expand
 * placeholders in that rule's templates with values from the map.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.ObjectsCompat;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.landaria.echatsdk.core.utils.JsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.landaria.echatsdk.core.utils.UrlUtils;
import com.landaria.echatsdk.sdk.pro.DebugFlags;
import com.landaria.echatsdk.sdk.pro.EChatUtils;
import com.landaria.echatsdk.sdk.pro.LanguageManager;
import com.landaria.echatsdk.utils.RequestUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class I18nRulesUtils {

    public static final String LOG_TAG="EChat_18PU";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile I18nRulesUtils instance;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String RULES_STORE_KEY="I18nRulesRes";
    /**
     * Group 1 is the key name and groups 2 to 4 are optional numbers for start, end and flag. The
     * opening brace is optional but the closing brace is required, so "$Name}" matches as well as
     * "${Name}".
     */
    public static final String PLACEHOLDER_PATTERN="\\$\\{?(\\w+),?(\\d+?)?,?(\\d+?)?,?(\\d+?)?\\}";

    /**
     * Held weakly, so asset reads, string resources and the HTTP client lookup depend on the
     * context still being alive; getResString returns null once it is gone.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Top-level keys are language codes plus "default". Each value is read with optString and
     * parsed again, so it may be a nested object or a string holding the same JSON; it must carry
     * "rules" and "version".
     */
    public JSONObject rulesJson;
    /**
     * getRules overwrites this with "default" when no set exists for the current language, so it
     * can differ from LanguageManager until the next refreshLanguage call.
     */
    public String language;

    public I18nRulesUtils(Context context) {
        this.contextRef = new WeakReference<>(context);
        // rulesJson is still null here, so this always reads preferences; unparseable stored JSON
        // also leaves it null and leads to the asset branch.
        this.loadRulesFromPrefs();
        if(rulesJson==null){
            rulesJson=JsonUtils.fromJson(readAssetFile("echat_rule.json"));
            this.saveRulesToPrefs();
        }else{
            JSONObject jsonObject= JsonUtils.fromJson(readAssetFile("echat_rule.json"));
            // Versions are compared as integers with optInt, so a missing or non-numeric version
            // counts as 0 and the stored copy is kept unless the asset is strictly newer.
            if(jsonObject.optInt("version")>rulesJson.optInt("version")){
                LogUtils.iTag(LOG_TAG,"local i18n local rule update, old Version: "
                        +rulesJson.optInt("version")+", new Version:"+jsonObject.optInt("version"));
                rulesJson=jsonObject;
                this.saveRulesToPrefs();
            }
        }
        // Captured once here, but every lookup calls refreshLanguage again, so later language
        // changes are picked up.
        language= LanguageManager.getInstance().getLanguage();
    }

    /**
     * The context passed on the first call is the only one ever kept; later calls ignore their
     * argument.
     */
    public static I18nRulesUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (I18nRulesUtils.class) {
                if (instance == null) {
                    instance = new I18nRulesUtils(context);
                }
            }
        }

        return instance;
    }

    /**
     * 转换发送消息的json数据为i18n的数据
     * @param jsonObject json格式的数据
     * @return 发送消息
     */
    public String handleSendMessageJson(JSONObject jsonObject){
        // Always passes force=false, so the map's isSave flag must be 1 or the result is an empty
        // string.
        return handleSendMessage(JsonUtils.toMapObj(jsonObject),false);
    }

    /**
     * 通知消息内容i18n规则处理
     *
     * @param data 数据信息
     * @param force process even when the message is not marked to be saved
     */
    public String handleSendMessage(Map<String, Object> data,boolean force) {
        if (DebugFlags.isDebugEnabled()) {
            Log.i(LOG_TAG, "handleSendMessage: data: " + GsonUtils.toJson(data));
        }

        if(data==null)return "";

        // Converted to a string so that it can be compared with the rule's et text; the map value
        // may be of any type.
        String et=EChatCoreUtils.getString(EChatCoreUtils.getMapValue(data,"et"));

        // force skips the isSave check, so unsaved messages still get text.
        boolean isSave = EChatCoreUtils.getInt(EChatCoreUtils.getMapValue(data, "isSave")) == 1||force;
        if (!isSave) {
            return "";
        }
        List<DataRule> rules = getRules();
        DataRule rule=null;

        // Takes the first rule whose et equals the message's et exactly; rules with an empty et
        // never match here.
        for (DataRule item : rules) {
            if(!TextUtils.isEmpty(item.et) && item.et.equals(et)){
                rule=item;
                break;
            }
        }

        if(rule==null){
            //查找默认的消息规则
            for (DataRule item : getRules()) {
                if(!TextUtils.isEmpty(item.et) && item.et.equals("0")){
                    rule=item;
                }
            }
        }

        if (DebugFlags.verboseLog) {
            Log.i(LOG_TAG, "The notification i18n rule is" + GsonUtils.toJson(rule));
        }

        // Only the content template is used for sent messages; the title is ignored.
        return fillPlaceholders(rule.content.value, data);
    }

    /**
     * 获取i18n通知消息的结果
     * @param data 消息格式的数据
     * @return first of title, second of content
     */
    public Result<String, String, Integer, Integer> buildNotificationText(Map<String, Object> data) {
        // mt selects candidate rules. type narrows the choice only when both the message and the
        // rule carry one.
        String mt = EChatCoreUtils.getString(EChatCoreUtils.getMapValue(data, "mt"));
        Object type = EChatCoreUtils.getMapValue(data, "type");

        List<DataRule> rules = getRules();
        DataRule rule = null;
        // Label used by the comma-list branch to leave the outer rule loop from inside the inner
        // loop.
        scan:
        for (DataRule item : rules) {

            // Rules are visited in list order; a rule with an empty mt is never a candidate in
            // this pass.
            if (!TextUtils.isEmpty(item.mt) && item.mt.equals(mt)) {
                if (type != null) {
                    if (!TextUtils.isEmpty(item.type)) {

                        // The message type is read as an int once and compared with each numeric
                        // entry of the rule's type. For example, a rule type "1,3" matches message
                        // type 3 but not 2.
                        int typeInt = EChatCoreUtils.getInt(type);
                        // The type may be a comma list such as "1,3". Entries that are not numbers
                        // are skipped. A matching entry ends the scan, as a single type does.
                        if(item.type.contains(",")){
                            //包含列表
                            String[] strings = item.type.split(",");
                            // The unlabeled break further down is outside the inner loop, so it
                            // also ends the whole rule scan.
                            if (strings != null) {
                                for (String string : strings) {
                                    int t = 0;
                                    try{
                                        t = Integer.parseInt(string);
                                    }catch (NumberFormatException ignored){
                                        continue;
                                    }
                                    if (t == typeInt) {
                                        rule = item;
                                        break scan;
                                    }
                                }
                            }
                        }else{
                            int t = 0;
                            try{
                                t = Integer.parseInt(item.type);
                            }catch (NumberFormatException ignored){
                                // A single non-numeric type skips this rule entirely and moves on
                                // to the next one.
                                continue;
                            }

                            if (t == typeInt) {
                                rule = item;
                                break;
                            }
                        }
                    } else {
                        // A rule with mt but no type is only a provisional pick: the scan
                        // continues, so a later rule with the same mt replaces it, whether or not
                        // that rule has a type.
                        rule = item;
                    }
                } else {
                    // When the message has no type, the first rule with the same mt is taken at
                    // once.
                    rule = item;
                    break;
                }
            }
        }

        if(rule==null){
            //查找默认的消息规则
            for (DataRule item : getRules()) {
                // As in handleSendMessage, the last rule with mt "0" becomes the default.
                if(!TextUtils.isEmpty(item.mt) && item.mt.equals("0")){
                    rule=item;
                }
            }
        }

        if (DebugFlags.isDebugEnabled()) {
            Log.i(LOG_TAG, "The notification i18n rule is" + GsonUtils.toJson(rule));
        }
        if (DebugFlags.verboseLog) {
            Log.i(LOG_TAG, "The notification i18n title rule value = " + rule.title.value);
        }
        // Title and content are filled separately from the same data map, so the same key may
        // appear in both templates.
        String title = fillPlaceholders(rule.title.value, data);
        if (DebugFlags.verboseLog) {
            Log.i(LOG_TAG, "The notification i18n title  " + title);
        }
        String content = fillPlaceholders(rule.content.value, data);
        if (DebugFlags.verboseLog) {
            Log.i(LOG_TAG, "The notification i18n content  " + content);
        }
        // The third and fourth values carry the rule's interval and msgType unchanged; interval
        // may be null because it is boxed.
        return new Result<>(title, content, rule.interval,rule.msgType);
    }

    /**
     * Synchronized with updateLocalRule, so a reader never sees a set that is halfway through
     * being replaced. Each call re-parses the JSON with Gson.
     */
    public synchronized List<DataRule> getRules(){
        RulesBean rulesBean=null;
        refreshLanguage();
        if(rulesJson.has(language)){
            LogUtils.iTag(LOG_TAG,String.format("The i18n has %s lan rule",language));
            rulesBean=GsonUtils.fromJson(rulesJson.optString(language), RulesBean.class);
        }
        if(rulesBean==null){
            // Also rewrites the language field, which is how getRulesSummary and later logs report
            // "default".
            language="default";
            rulesBean=GsonUtils.fromJson(rulesJson.optString("default"), RulesBean.class);
        }

        LogUtils.iTag(LOG_TAG,String.format("The notification i18n current Rule lan: %s, rules version: %s ",language,rulesBean.version));
        return rulesBean.getRules();
    }

    /**
     * The log line shows the language from before the refresh below.
     */
    public String getLocalRuleVersion(){
        LogUtils.iTag(LOG_TAG,"The notification i18n lan is "+language);
        refreshLanguage();
        String version=null;
        if(rulesJson.has(language)){
            RulesBean rulesBean=GsonUtils.fromJson(rulesJson.optString(language), RulesBean.class);
            version=rulesBean.version;
        }
        // The default set's version is also used when the language set exists but has an empty
        // version.
        if(TextUtils.isEmpty(version)){
            RulesBean rulesBean=GsonUtils.fromJson(rulesJson.optString("default"), RulesBean.class);
            version=rulesBean.version;
        }
        return version;
    }

    /**
     * Lists every language key with its version, one per line, under a first line naming the
     * current language.
     */
    public String getRulesSummary(){
        refreshLanguage();
        StringBuilder sb=new StringBuilder();
        sb.append("Current Lan -> ").append(language).append("\n");
        Iterator<String> iterator=rulesJson.keys();
        while(iterator.hasNext()){
            String lanKey=iterator.next();
            try {
                // Each value is re-tokenized from its string form, and keys whose value is not a
                // JSON object are left out of the summary.
                Object value=new JSONTokener(rulesJson.optString(lanKey)).nextValue();
                if(value instanceof JSONObject){
                    sb.append(lanKey).append(" -> ").append(((JSONObject) value).optString("version")).append("\n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Runs on a ThreadUtils IO worker. The blocking OkHttp call happens there, and results are
     * applied through updateLocalRule, not through onSuccess.
     */
    public void updateRemoteRules(){
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>(){

            @Override
            public String doInBackground() throws Throwable {
                OkHttpClient okHttpClient= RequestUtils.getInstance(contextRef.get()).getOkHttpClient();
                // The request path is appended directly to the value returned by getSessionId.
                String url=EChatCore.getInstance().getSessionId()+"/chatapi/sdkglpr";
                Map<String,String> params=new HashMap<>();
                params.put("appId",EChatCore.getInstance().getCompanyKey());
                params.put("appSecret",EChatCore.getInstance().getAppKey());
                refreshLanguage();
                if(!TextUtils.isEmpty(language)){
                    params.put("lan",language);
                }
                // Sends the local version so that the server can compare it with its own; this is
                // the value getLocalRuleVersion finds after any fallback to "default".
                params.put("localPushRuleVersion",getLocalRuleVersion());
                url= UrlUtils.appendParams(url,params);
                Request request=new Request.Builder().url(url).addHeader("User-Agent", EChatCoreUtils.getUserAgent()).build();
                Call call=okHttpClient.newCall(request);
                String json;
                try {
                    Response response=call.execute();
                    json=response.body().string();
                    // Parsed only to check that the body is JSON; a network error, a missing body
                    // or a non-JSON body is logged and ends the task quietly.
                    new JSONObject(json);
                }catch (Exception exception){
                    LogUtils.eTag(LOG_TAG,exception);
                    return null;
                }
                com.landaria.echatsdk.model.api.Result result=(com.landaria.echatsdk.model.api.Result) GsonUtils.fromJson(json,
                        GsonUtils.getType(com.landaria.echatsdk.model.api.Result.class,String.class));
                if(result.isSuccessful()){
                    updateLocalRule((String) result.getResult());
                }

                return null;
            }

            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {
                Log.e(LOG_TAG,"update local push notification i18n rule error",t);
            }
        });
    }

    /**
     * Ignores empty input and rule sets with no rules, so a failed or empty download never removes
     * the existing set.
     */
    public synchronized void updateLocalRule(String json){
        if(TextUtils.isEmpty(json))return;
        RulesBean rulesBean=GsonUtils.fromJson(json, RulesBean.class);
        if(rulesBean.rules==null||rulesBean.rules.isEmpty()){
            return;
        }
        try {
            // Stored under the language LanguageManager reports now, which may differ from the lan
            // sent in the request if the language changed in between.
            String lan=LanguageManager.getInstance().getLanguage();
            rulesJson.putOpt(lan,JsonUtils.fromJson(json));
            LogUtils.iTag(LOG_TAG,"update local push notification i18n rule："+"language:"+lan+", "+json);
            saveRulesToPrefs();
        } catch (JSONException e) {
            LogUtils.eTag(LOG_TAG,e);
        }
    }

    /**
     * Each top-level key replaces that language's whole set rather than merging rules inside it.
     * With Android's JSONObject, a key whose value is not an object is put as null, which removes
     * that language.
     */
    public void mergeRules(JSONObject jsonObject){
        if(jsonObject==null)return;
        Iterator<String> iterator= jsonObject.keys();
        while (iterator.hasNext()){
            String lan=iterator.next();
            try {
                rulesJson.put(lan,jsonObject.optJSONObject(lan));
            } catch (JSONException e) {
                LogUtils.eTag(LOG_TAG,e);
            }
        }
        // Saves even when some keys failed to copy.
        saveRulesToPrefs();
    }

    public String getResString(@StringRes int res){
        if(contextRef.get() == null)return null;
        return contextRef.get().getString(res);
    }

    public final String readAssetFile(String fileName) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(contextRef.get().getAssets().open(fileName))
            );

            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) result.append(line).append(LINE_SEPARATOR);

            reader.close();
            // Removes the separator added after the last line, so the text has no trailing line
            // break.
            return result.delete(result.length() - LINE_SEPARATOR.length(), result.length()).toString();
        } catch (IOException e) {
            LogUtils.eTag(LOG_TAG,e);
        }
        // Reached only after an IOException. The caller then parses an empty string.
        return "";
    }

    public final void refreshLanguage(){
        this.language= LanguageManager.getInstance().getLanguage();
    }

    public final SPUtils getPrefs(){
        // All rule data lives in the "EChatSP" preferences file under RULES_STORE_KEY.
        return SPUtils.getInstance("EChatSP");
    }

    public final void saveRulesToPrefs(){
        // The true argument makes SPUtils commit synchronously rather than apply in the
        // background.
        getPrefs().put(RULES_STORE_KEY,rulesJson.toString(),true);
    }

    public final void loadRulesFromPrefs(){
        // Keeps an already loaded rule set from being overwritten by the stored copy.
        if(rulesJson!=null)return;
        String rulesbStr=getPrefs().getString(RULES_STORE_KEY,"");
        if(!TextUtils.isEmpty(rulesbStr)){
            try {
                rulesJson =new JSONObject(rulesbStr);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Fill the content with rules.
     * @param rule content format <br/>
     *             ${NickName}<br/>
     *             ${NickName,start,end}<br/>
     *             ${NickName,start,end,flag}
     * @param keyMapping map
     * @return after process string
     */
    public final String fillPlaceholders(String rule,Map<String, Object> keyMapping){

        // Each call handles only the first placeholder and then recurses on the text after it.
        // Recursion depth therefore equals the number of placeholders, and inserted values are
        // never rescanned.
        Matcher matcher= Pattern.compile(PLACEHOLDER_PATTERN).matcher(rule);

        List<String> getResults=new ArrayList<>();

        if(matcher.find()){
            // Collects group 0 (the whole match) and groups 1 to 4; unmatched optional groups are
            // added as null.
            for(int i=0;i<=matcher.groupCount();i++){
                getResults.add(matcher.group(i));
            }
        }
        if (DebugFlags.isDebugEnabled()) {
            Log.i(LOG_TAG, "The notification i18n rule get data :" + GsonUtils.toJson(keyMapping));
        }
        if(getResults.isEmpty())return rule;

        String found=getResults.get(0);
        String name=getResults.get(1);
        String index1=getResults.get(2);
        String index2=getResults.get(3);
        String escape=getResults.get(4);
        int escapeFlag=0;
        try{
            // A missing flag group is null, which also throws NumberFormatException, so the flag
            // stays 0.
            escapeFlag=Integer.parseInt(escape);
        }catch (NumberFormatException ignored){
        }

        LogUtils.iTag(LOG_TAG,"The notification i18n getName:"+name+", map get:"+EChatCoreUtils.getMapValue(keyMapping,name));
        String correctStr=EChatCoreUtils.getString(EChatCoreUtils.getMapValue(keyMapping,name));
        if(escapeFlag==1){
            // Flag 1 strips HTML from the value; any other flag leaves it as it is.
            correctStr=EChatUtils.stripHtml(correctStr);
        }
        // Replaces emoji codes such as [#smile#] or [#a_b#] with one localized word from the
        // string resources.
        correctStr=correctStr.replaceAll("\\[#[a-z0-9A-Z]+(_[a-z0-9A-Z]+)?#\\]",getResString(R.string.echat_emoji));
        // Truncation happens only when both start and end are given and the value is longer than
        // end. For example, "Hi ${NickName,0,5}!" with NickName "Alexander" (9 characters, more
        // than 5) gives "Hi Alexa!", while "Alex" stays whole.
        if(!TextUtils.isEmpty(index1)&&!TextUtils.isEmpty(index2)){
            if(correctStr.length()>Integer.parseInt(index2)){
                try{
                    correctStr=correctStr.substring(Integer.parseInt(index1),Integer.parseInt(index2));
                }catch (NumberFormatException ignored){
                }
            }
        }

        // Keeps the literal text before the match, inserts the value and fills the rest of the
        // template recursively.
        return rule.substring(0, matcher.start()) + correctStr
                + fillPlaceholders(rule.substring(matcher.end()), keyMapping);
    }

    @Keep
    public static class RulesBean {
        private List<DataRule> rules ;
        private String version;

        public List<DataRule> getRules() {
            return rules;
        }

        public void setRules(List<DataRule> rules) {
            this.rules = rules;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    @Keep
    public static class DataRule implements Serializable {
        private static final long serialVersionUID = -3447136636682919280L;

        public String mt;
        public String et;
        public String type;
        public ValueBean title;
        public ValueBean content;
        public Integer interval;
        public int msgType;
        public Integer mst;

        @Override
        public String toString() {
            return "DataRule{" +
                    "mt='" + mt + '\'' +
                    ", et='" + et + '\'' +
                    ", type='" + type + '\'' +
                    ", title=" + title +
                    ", content=" + content +
                    ", interval=" + interval +
                    ", msgType='" + msgType + '\'' +
                    ", mst=" + mst +
                    '}';
        }

        /**
         * Wraps one template string so that it matches the {"value": ...} shape in the rule JSON.
         */
        public static class ValueBean implements Serializable {
            private static final long serialVersionUID = 8859328300826754018L;

            public String value;

            public ValueBean(String value) {
                this.value = value;
            }

            @Override
            public String toString() {
                final StringBuffer sb = new StringBuffer("ValueBean{");
                sb.append("value='").append(value).append('\'');
                sb.append('}');
                return sb.toString();
            }
        }
    }

    @Keep
    public static class Result<F,S,T,Y>{
        @Nullable
        public final F first;
        @Nullable
        public final S second;
        @Nullable
        public final T third;
        public Result(@Nullable F first, @Nullable S second, @Nullable T third,@Nullable Y fourth) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
        }
        /** Convenience method for creating an appropriately typed result. */
        @NonNull
        public static<A,B,C,D> Result<A,B,C,D> create(@Nullable A a, @Nullable B b,@Nullable C c,@Nullable D d) {
            return new Result<A,B,C,D>(a,b,c,d);
        }
        @Nullable
        public final Y fourth;

        /**
         * Checks the two objects for equality by delegating to their respective {@link Object#equals(Object)} methods.
         *
         * @param o The {@link com.landaria.echatsdk.utils.privacy.I18nRulesUtils.Result} to which this {@link com.landaria.echatsdk.utils.privacy.I18nRulesUtils.Result} is to be compared.
         * @return {@code true} if the objects are the same; {@code false} otherwise.
         */
        @Override
        public boolean equals(Object o) {
            // The instanceof check ignores type arguments, so results built with different generic
            // types compare by their values alone.
            if (!(o instanceof Result)) {
                return false;
            }
            Result<?,?,?,?> p = (Result<?,?,?,?>) o;
            return ObjectsCompat.equals(p.first, first) && ObjectsCompat.equals(p.second, second)
                    && ObjectsCompat.equals(p.third,third)&& ObjectsCompat.equals(p.fourth,fourth);
        }

        @Override
        public int hashCode() {
            // XOR of the four hashes, where null counts as 0, which is consistent with equals.
            return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode())
                    ^ (third == null ? 0 : third.hashCode())
                    ^ (fourth == null ? 0 : fourth.hashCode());
        }

    }

}
