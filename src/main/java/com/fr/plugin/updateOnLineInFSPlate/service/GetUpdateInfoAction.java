/*
 * Builds the change-log table for "getupdateinfo" from a local cache file merged with entries
 * fetched online. Each request runs under the instance lock and reads the cache config for the end
 * time and state of the last update. It then loads the cached lines that match the keyword, gets
 * the latest build date from the update site, and fetches the change log from the cached end time
 * up to that date. The new entries are appended to the cache and the recorded end time moves
 * forward, then the merged list is sorted newest first and printed. updateInfoList and
 * cacheProperty serve one request only, but lastUpdateCacheTime and lastUpdateCacheState keep
 * their values on the instance between calls.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.SiteCenter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetUpdateInfoAction extends ActionNoSessionCMD {
    /**
     * Start of the online range when no end time has been recorded yet, and again whenever the
     * cache file has to be recreated.
     */
    private static final String CHANGELOG_START = "2016-10-01";// 缓存中的更新日志起始配置时间

    private static final String UPDATE_CACHE_STATE_SUCCESS = "success";

    private static final String UPDATE_CACHE_STATE_FAIL = "fail";

    /**
     * Parses the update timestamps of online entries, and also the first column of each cache
     * line, which stores the same raw text.
     */
    private static final SimpleDateFormat CHANGELOG_FORMAT = new SimpleDateFormat(
            "M/d/y, h:m:s a", Locale.ENGLISH);  // '8/12/2016, 12:00:00 PM'

    /**
     * Formats log dates for display and keyword matching and parses the local build number; the
     * comparator parses these strings back, so sorting works at day precision.
     */
    private static final SimpleDateFormat UPDATEINFOTABLE_FORMAT = new SimpleDateFormat(
            "yyyy.MM.dd");  // 更新信息表格展示的时间格式

    private UpdateLogCachePropertyManager cacheProperty;

    /**
     * End of the cached log range in yyyy-MM-dd form; it becomes the start parameter of the next
     * online query.
     */
    private String lastUpdateCacheTime = CHANGELOG_START;

    private String lastUpdateCacheState = UPDATE_CACHE_STATE_FAIL;      // 上次更新状态，成功还是失败

    /**
     * Entries gathered from the cache and from the site for the current request; releaseResource
     * empties it at the end.
     */
    private ArrayList<UpdateLogInfo> updateInfoList = new ArrayList<UpdateLogInfo>();

    @Override
    public String getCMD() {
        return "getupdateinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Every step reads or writes the instance fields above, so the whole request must run
        // under one lock.
        synchronized (this) {
            String keyWord = WebUtils.getHTTPRequestParameter(req, "keyword"); //关键字

            // The config manager is rebuilt on each request and cleared by releaseResource.
            cacheProperty = new UpdateLogCachePropertyManager(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(),
                    "resources", "offlineres", getUpdateCacheConfig()}));

            // 读缓存配置文件(它维护了最新的缓存文件里最新的日志的结束时间)
            String value = cacheProperty.readProperty("updateTime");
            // An absent or empty property keeps the value already held in the field, which starts
            // as CHANGELOG_START.
            if (StringUtils.isNotEmpty(value)) {
                lastUpdateCacheTime = value;
            }
            // 读缓存配置文件(它维护了最新的缓存文件更新的状态)
            value = cacheProperty.readProperty("updateState");
            if (StringUtils.isNotEmpty(value)) {
                lastUpdateCacheState = value;
            }

            // 取得缓存更新日志信息
            getCachedUpdateInfo(keyWord);

            // Latest build date as yyyy-MM-dd, used as the end of the online range and as the new
            // cache end time.
            String currentJARTimeStr = getLatestJARTimeStr();

            // 取得在线更新日志信息
            JSONArray jsonArray = getOnlineUpdateInfo(keyWord, currentJARTimeStr);

            // 更新缓存更新日志信息
            updateCachedInfoFile(jsonArray, currentJARTimeStr);

            // 返回更新日志信息
            responseUpdateInfo(res);

            releaseResource();
        }
    }

    // 取得缓存更新日志信息
    private void getCachedUpdateInfo(String keyWord) {

        // The cache file name follows WebHelper.isNewVersion, the same rule updateCachedInfoFile
        // uses when writing.
        File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "resources",
                "offlineres", getUpdateCacheInfo()}));

        // 如果上次更新失败,清空缓存,由下面逻辑重新生成缓存文件，并记录更新状态
        if (!ComparatorUtils.equals(lastUpdateCacheState, UPDATE_CACHE_STATE_SUCCESS)) {
            file.delete();
            return;
        }

        // 读取缓存更新日志
        if (file.exists()) {

            try {
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String[] split = line.split("\\t");
                    // Each cache line is the raw timestamp, a tab, then the title; lines that do
                    // not split into exactly two parts are skipped.
                    if (split.length == 2) {
                        String logDate = split[0];
                        Date curLogDateTime = CHANGELOG_FORMAT.parse(logDate);
                        // parse with a ParsePosition returns null on a malformed build number
                        // instead of throwing ParseException.
                        Date curDate = UPDATEINFOTABLE_FORMAT.parse(GeneralUtils.readBuildNO(), new ParsePosition(0));
                        // An empty keyword keeps every line; otherwise the keyword must appear,
                        // ignoring case, in the display date or in the title. Example: keyword
                        // 2016.08 matches an entry stamped 8/12/2016, 12:00:00 PM, because its
                        // display date is 2016.08.12.
                        if (ComparatorUtils.equals(keyWord, "")
                                || containsKeyword(UPDATEINFOTABLE_FORMAT.format(curLogDateTime), keyWord)
                                || containsKeyword(split[1], keyWord)) {
                            // The upper-cased title must start with one of the WebHelper.LOG_TYPE
                            // prefixes.
                            if (isValidLogInfo(split[1])) {
                                updateInfoList.add(new UpdateLogInfo(UPDATEINFOTABLE_FORMAT.format(curLogDateTime), split[1],
                                        curLogDateTime.after(curDate)));
                            }
                        }
                    }
                }
                bufferedReader.close();
                fileReader.close();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }

        }


    }

    // 取得在线更新日志信息
    private JSONArray getOnlineUpdateInfo(String keyWord, String currentJARTimeStr) {
        try {
            // The start is the cached end time, so only the range after the cache is requested,
            // for example start=2016-10-01&end=2016-11-20.
            HttpClient httpClient = new HttpClient(
                    SiteCenter.getInstance().acquireUrlByKind(WebHelper.isNewVersion() ? "changelog9" : "changelog")
                            + "&start=" + lastUpdateCacheTime + "&end="
                            + currentJARTimeStr);
            httpClient.asGet();
            httpClient.setTimeout(10000);
            String stringResult = httpClient.getResponseText();
            JSONArray jsonArray = JSONArray.create();
            // A reply of -1 is taken to mean no entries and leaves the array empty.
            if (!ComparatorUtils.equals(stringResult, "-1")) {
                // stringResult: [{}]
                jsonArray = new JSONArray(stringResult);
            }
            httpClient.release();
            // 读取返回结果  转化成 更新信息日志List updateInfoList
            generateUpdateInfoList(jsonArray, keyWord);
            return jsonArray;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            return JSONArray.create();
        }
    }

    // 读取返回结果  转化成 更新信息日志List
    private void generateUpdateInfoList(JSONArray jsonArray, String keyWord) throws Exception {
        // Each element must hold string title and update fields; a missing field or an unparsable
        // timestamp throws, and getOnlineUpdateInfo catches it.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            String content = (String) jsonObject.get("title");        //气泡框内容
            String logDateTime = (String) jsonObject.get("update");   //此处时间格式是：'8/12/2016, 12:00:00 PM'
            Date curLogDateTime = CHANGELOG_FORMAT.parse(logDateTime);

            Date curDate = UPDATEINFOTABLE_FORMAT.parse(GeneralUtils.readBuildNO(), new ParsePosition(0));

            // Online entries go through the same keyword and prefix filter as cached lines, so
            // both sources are selected alike.
            if ((ComparatorUtils.equals(keyWord, "")
                    || containsKeyword(UPDATEINFOTABLE_FORMAT.format(curLogDateTime), keyWord)
                    || containsKeyword(content, keyWord))
                    && isValidLogInfo(content)) {
                updateInfoList.add(new UpdateLogInfo(UPDATEINFOTABLE_FORMAT.format(curLogDateTime), content, curLogDateTime.after(curDate)));
            }

        }
    }

    // 更新缓存更新日志信息
    private void updateCachedInfoFile(JSONArray jsonArray, String currentJARTimeStr) throws Exception {

        // 检查或生成路径
        String filePath = StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "resources", "offlineres"});
        // A false result from mkdirs ends the update without writing and leaves the recorded range
        // unchanged.
        if (!StableUtils.mkdirs(new File(filePath))) {
            FRLogger.getLogger().error("make dir error.");
            return;
        }

        File file = new File(StableUtils.pathJoin(new String[]{filePath, getUpdateCacheInfo()}));
        // A new, empty cache file resets the range and state in memory only; these are written to
        // the config only after entries are appended below.
        if (!file.exists()) {
            file.createNewFile();
            lastUpdateCacheTime = CHANGELOG_START;
            lastUpdateCacheState = UPDATE_CACHE_STATE_FAIL;  // 默认状态为fail，更新失败之后，下次进来重新生成缓存文件
        }

        // 判断结束时间是否无效，没有结束时间或者结束时间是开始时间本身或者"结束日期小于开始日期"是无效的
        if (isInvalidCacheEndTime(currentJARTimeStr) || jsonArray.length() == 0)
            return;

        // 往缓存文件添加更新日志信息,append=true
        FileWriter fileWriter = new FileWriter(file, true);
        // Entries are stored as raw timestamp, tab, title, which is the layout getCachedUpdateInfo
        // splits on. A title that contains a tab would give more than two parts and be skipped
        // when read back.
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            bufferedWriter.write(((String) jsonObject.get("update")) + '\t' + jsonObject.get("title"));
            bufferedWriter.newLine();
            bufferedWriter.flush();
        }
        bufferedWriter.close();

        // 更新缓存配置文件并在此基础上，记录缓存文件更新成功的状态，里面维护了最终的缓存文件里最新的日志的时间
        lastUpdateCacheState = UPDATE_CACHE_STATE_SUCCESS;
        // The new end time becomes the start of the next query, and the success state lets the
        // next request read the cache instead of deleting it.
        lastUpdateCacheTime = currentJARTimeStr;
        cacheProperty.updateProperty("updateTime", lastUpdateCacheTime);
        cacheProperty.updateProperty("updateState", lastUpdateCacheState);
    }

    // 返回更新日志信息
    private void responseUpdateInfo(HttpServletResponse res) {

        //更新信息List排序
        if (updateInfoList.size() > 0) {
            // Collections.sort is stable, so entries from the same day keep the order they were
            // added, with cached ones before online ones.
            Collections.sort(updateInfoList, new ComparatorLogTime());
        }

        // 选择同一天的多条更新日志出现的逻辑
        // 如结果是：{2016.08.17, 1 bug bug bug} {2016.08.17, 2 bug bug bug}
        //                    转化成

        //           {2016.08.17, 1 bug bug bug}
        //                _       2 bug bug bug}
        String currentSelectData = "";
        JSONArray array = JSONArray.create();
        for (int i = 0; i < updateInfoList.size(); i++) {
            JSONObject log = JSONObject.create();
            // 保证更新信息列表中相同日期日志只显示在最上方
            UpdateLogInfo logInfo = updateInfoList.get(i);
            String logDate = logInfo.getUpdateLogDate();
            if (ComparatorUtils.equals(logDate, currentSelectData)) {
                logDate = "";
            }
            try {
                log.put("date", logDate);
                log.put("content", logInfo.getUpdateLogContent());
                log.put("afterCurVer", logInfo.isAfterCurVer());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
            // 添加更新信息
            array.put(log);
            // currentSelectData takes the real date of the entry just written, so a run of three
            // same-day entries blanks the date of the second and the third.
            currentSelectData = updateInfoList.get(i).getUpdateLogDate();
        }

        try {
            // The array is printed as plain text through a print writer; an IOException here is
            // only logged.
            PrintWriter printWriter = WebUtils.createPrintWriter(res);
            printWriter.print(array.toString());
            printWriter.flush();
            printWriter.close();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    /**
     * Emptying the list keeps entries from carrying into the next request; lastUpdateCacheTime and
     * lastUpdateCacheState are not reset here.
     */
    private void releaseResource() {
        if (updateInfoList != null) {
            updateInfoList.clear();
        }
        if (cacheProperty != null) {
            //写入磁盘并且释放文件锁
            cacheProperty.clear();
        }
    }

    /**
     * One table row, holding the display date as yyyy.MM.dd, the title, and whether the entry is
     * dated after the local build.
     */
    private class UpdateLogInfo {
        private String updateLogDate;
        private String updateLogContent;

        // 是否是当前版本之后的日志更新记录
        private boolean isAfterCurVer;

        public UpdateLogInfo(String logDate, String logContent, boolean isAfterCurVer) {
            this.isAfterCurVer = isAfterCurVer;
            updateLogContent = logContent;
            updateLogDate = logDate;
        }


        public boolean isAfterCurVer() {
            return isAfterCurVer;
        }

        public void setAfterCurVer(boolean isAfterCurVer) {
            this.isAfterCurVer = isAfterCurVer;
        }

        public String getUpdateLogContent() {
            return updateLogContent;
        }

        public void setUpdateLogContent(String updateLogContent) {
            this.updateLogContent = updateLogContent;
        }

        public String getUpdateLogDate() {
            return updateLogDate;
        }

        public void setUpdateLogDate(String updateLogDate) {
            this.updateLogDate = updateLogDate;
        }
    }

    // 判断val1中是否包含val2
    private boolean containsKeyword(String val1, String val2) {
        // Both sides are upper-cased, so the match ignores case; neither argument may be null.
        return val1.toUpperCase().contains(val2.toUpperCase());
    }

    /**
     * The end is invalid when it is empty or when ComparatorUtils.compare does not put it after
     * lastUpdateCacheTime. Example: end 2016-11-20 against start 2016-10-01 is valid, while an end
     * equal to the start is rejected.
     */
    private boolean isInvalidCacheEndTime(String end) {
        // 没有结束时间
        if (StringUtils.isEmpty(end))
            return true;
        // 结束时间是开始时间本身
        if (end.equals(lastUpdateCacheTime))
            return true;
        // 结束日期小于开始日期
        return ComparatorUtils.compare(end, lastUpdateCacheTime) <= 0;
    }

    /**
     * The config and cache file names both switch on WebHelper.isNewVersion, so each setting keeps
     * its own pair of files.
     */
    private String getUpdateCacheConfig() {
        return WebHelper.isNewVersion() ? WebHelper.UPDATE_CACHE_CONFIG_NINE : WebHelper.UPDATE_CACHE_CONFIG;
    }

    private String getUpdateCacheInfo() {
        return WebHelper.isNewVersion() ? WebHelper.UPDATE_CACHE_INFO_NINE : WebHelper.UPDATE_CACHE_INFO;
    }

    /**
     * Reads buildNO as yyyy.MM.dd and returns it as yyyy-MM-dd, the form the changelog query and
     * the config use; for example, 2016.11.20 becomes 2016-11-20. Only a JSON error gives an empty
     * string, and any other exception passes to the caller.
     */
    private String getLatestJARTimeStr() {
        HttpClient httpClient = new HttpClient(WebHelper.getUpdateWebsite());
        httpClient.setTimeout(WebHelper.TIME_OUT);
        try {
            String stringResult = httpClient.getResponseText();
            JSONObject jsonResult = new JSONObject(stringResult);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            Date latestJARDate  = sdf.parse(jsonResult.optString("buildNO"), new ParsePosition(0));
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(latestJARDate);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage());
            return "";
        }
    }

    /**
     * The title is upper-cased before the check, so a prefix matches only where the
     * WebHelper.LOG_TYPE entry is itself upper case.
     */
    private boolean isValidLogInfo(String logInfo) {
        logInfo = logInfo.toUpperCase();
        for (String logType : WebHelper.LOG_TYPE) {
            if (logInfo.startsWith(logType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders rows by their parsed display date with later dates first; a parse failure is logged
     * and that pair is treated as equal.
     */
    private class ComparatorLogTime implements Comparator<UpdateLogInfo> {
        @Override
        public int compare(UpdateLogInfo a, UpdateLogInfo b) {
            try {
                Date date1 = UPDATEINFOTABLE_FORMAT.parse(a.getUpdateLogDate());
                Date date2 = UPDATEINFOTABLE_FORMAT.parse(b.getUpdateLogDate());

                if (date1.after(date2)) {
                    return -1;
                } else if (date1.before(date2)) {
                    return 1;
                }

            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
            return 0;
        }
    }

}
