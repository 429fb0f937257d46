/*
 * Runs three scheduled jobs that push local data to a remote reporting service: warnings every
 * minute as data type 3, rainfall at the top of each hour as type 2, and station records every 30
 * minutes as type 1, but only while no station sync time is found. Each job wraps its rows with
 * the configured area and the send time, serializes them with fastjson, RSA-encrypts the bytes in
 * chunks through encrypt, and posts the Base64 text with a token fetched fresh from getToken. A
 * reply code of "200" leads to a log row through insertSynData, tagged with the same type string
 * that is passed to getSynDataTime. Any exception is printed, and the job waits for its next
 * trigger.
 */
package com.telbelio.shsyn.sh.task;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbelio.shsyn.sh.entity.StPptnR;
import com.telbelio.shsyn.sh.entity.StStbprpB;
import com.telbelio.shsyn.sh.entity.SynWarnB;
import com.telbelio.shsyn.sh.entity.WarnB;
import com.telbelio.shsyn.sh.mapper.SynDataDao;
import com.telbelio.shsyn.sh.utils.HttpClientUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;

@Component
public class Quartz {
    private static final Logger log = LoggerFactory.getLogger(Quartz.class);

    public static final String KEY_ALGORITHM = "RSA";
    /**
     * With PKCS#1 v1.5 padding a block holds the key length minus 11 bytes, so 117 fits a 1024-bit
     * key (128 - 11); a smaller key would make doFinal reject full blocks.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    @Value("${userId}")
    private String userId;

    @Value("${password}")
    private String password;

    /**
     * Base64 X.509 public key, used to encrypt both the payloads and the password in getToken.
     */
    @Value("${key}")
    private String key;

    @Value("${area}")
    private String area;

    @Value("${url}")
    private String url;

    @Value("${warnType}")
    private String warnType;

    /**
     * Length in minutes of the rainfall query window, counted back from the moment synPptn runs.
     */
    @Value("${offsetMinute}")
    private Integer offsetMinute;

    /**
     * Formats the send time that goes into each payload's "time" field and into the log row's
     * synDate.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private SynDataDao synDataDao;

    @Scheduled(cron = "0 0/1 * * * ?")
    public void synWarnData() {
        List<SynWarnB> paramList=new ArrayList<>();
        try {
            // "3" is the same type string written into the log row below, so this lookup is tied
            // to earlier warning syncs.
            String tm = synDataDao.getSynDataTime("3");
            List<WarnB> list = synDataDao.getWarnB(tm);
            // An empty list sends nothing, requests no token and writes no log row.
            if (list.size() > 0) {
                int index = 0;
                String synDataTime = "";
                for (WarnB warnB : list) {
                    // Only the first warning's warnstm is kept for synDataDate, so the order in
                    // which getWarnB returns rows decides which time is recorded.
                    if (index == 0) {
                        synDataTime = warnB.getWarnstm();
                    }
                    SynWarnB synWarnB = new SynWarnB();
                    synWarnB.setAdcd(warnB.getAdcd());
                    synWarnB.setWarntype(warnType);
                    synWarnB.setCountyadcd(warnB.getAddvcd());
                    synWarnB.setTm(warnB.getWarnstm());
                    // Grade id 4 maps to 2 and 5 maps to 3, and any other id leaves warngrade
                    // unset. A null id throws here, and the outer catch then drops the whole
                    // batch.
                    if (warnB.getWarngradeid().equals("4")) {
                        synWarnB.setWarngrade("2");
                    } else if (warnB.getWarngradeid().equals("5")) {
                        synWarnB.setWarngrade("3");
                    }
                    synWarnB.setWarnsorce("1");
                    synWarnB.setWdata(warnB.getAccp());
                    synWarnB.setStep(warnB.getIntv());
                    synWarnB.setWindex(warnB.getStthreshold());
                    synWarnB.setRemark(warnB.getWarnDesc());
                    paramList.add(synWarnB);
                    index++;
                }
                // The send time is taken once, so the payload's "time" and the log's synDate
                // match.
                String date = dateFormat.format(new Date());
                Map<String, Object> map = new HashMap<>();
                map.put("addvcd", area);
                map.put("time", date);
                map.put("warndata", paramList);

                // UTF-8 bytes are encrypted, so the block count follows byte length, not character
                // count.
                String json = encrypt(JSON.toJSONString(map).getBytes("UTF-8"), key);

                Map<String, Object> synParam = new HashMap<String, Object>();
                synParam.put("dataType", "3");
                synParam.put("dataContent", json);

                String token = getToken();
                String result = HttpClientUtils.doPost(url + "ReportData", JSON.toJSONString(synParam), token);
                // If the reply has no "code" key, toString throws and the run is abandoned. Any
                // code other than "200" writes no log row, so nothing records this batch as sent.
                JSONObject jsonObject = JSONObject.parseObject(result);
                String code = jsonObject.get("code").toString();
                if (code.equals("200")) {
                    Map<String,Object> insertParam=new HashMap<>();
                    insertParam.put("id",UUID.randomUUID().toString());
                    insertParam.put("type","3");
                    insertParam.put("synDate",date);
                    insertParam.put("synContent",JSON.toJSONString(synParam));
                    insertParam.put("synResult",code);
                    insertParam.put("synDataDate",synDataTime );
                    // The service's reply id is stored as is and may be null.
                    insertParam.put("synResultId",jsonObject.get("id"));

                    synDataDao.insertSynData(insertParam);
                    log.info("预警数据推送成功");
                }
            }
        } catch (Exception e) {
            // There is no retry: the next run starts from whatever getSynDataTime then returns.
            e.printStackTrace();
        }
    }

    /**
     * Fires at minute 0 of every hour, so with offsetMinute=60 the windows follow each other.
     */
    @Scheduled(cron = "0 0 * * * ?")
    public void synPptn() {

        try {
            Date etm=new Date();
            // The window runs from offsetMinute minutes before now up to now. For example,
            // offsetMinute=90 at 14:00 covers 12:30–14:00 and overlaps the previous hour's window
            // by 30 minutes.
            Date stm=DateUtil.offsetMinute(etm,-offsetMinute);
            List<StPptnR> pptnByTm = synDataDao.getPptnByTm(stm,etm);
            // No rainfall in the window means no request and no log row.
            if(pptnByTm.size()>0) {
            String date = dateFormat.format(new Date());
            Map<String, Object> map = new HashMap<>();
            map.put("addvcd", area);
            map.put("time", date);
            map.put("raindata", pptnByTm);

            String json = encrypt(JSON.toJSONString(map).getBytes("UTF-8"), key);

            Map<String, Object> synParam = new HashMap<String, Object>();
            synParam.put("dataType", "2");
            synParam.put("dataContent", json);

            String token = getToken();
            String result = HttpClientUtils.doPost(url + "ReportData", JSON.toJSONString(synParam), token);
            JSONObject jsonObject = JSONObject.parseObject(result);
            String code = jsonObject.get("code").toString();
            if (code.equals("200")) {
                Map<String,Object> insertParam=new HashMap<>();
                insertParam.put("id",UUID.randomUUID().toString());
                insertParam.put("type","2");
                insertParam.put("synDate",date);
                insertParam.put("synContent",JSON.toJSONString(synParam));
                insertParam.put("synResult",code);
                // Unlike the warning job, synDataDate here is the send time rather than a time
                // taken from the data.
                insertParam.put("synDataDate",date );
                insertParam.put("synResultId",jsonObject.get("id"));

                synDataDao.insertSynData(insertParam);
                log.info("雨量数据推送成功");
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Scheduled(cron = "0 0/30 * * * ?")
   public void synStbprp(){

        try {
            String tm = synDataDao.getSynDataTime("1");
            // Station data is pushed only while the type "1" lookup yields null or empty.
            if(tm==null ||tm.equals("")){
                List<StStbprpB> stbprpList=synDataDao.getStbprpList();
                if(stbprpList.size()>0){
                    log.info("测站数据开始同步");
                    // Each station gets its own request, token and encryption. A non-200 reply is
                    // logged and the loop moves on, but an exception stops the remaining stations.
                    for (StStbprpB stStbprpB:stbprpList){
                        String date = dateFormat.format(new Date());
                        Map<String, Object> map = new HashMap<>();
                        map.put("addvcd", area);
                        map.put("time", date);
                        map.put("stdata", stStbprpB);

                        String json = encrypt(JSON.toJSONString(map).getBytes("UTF-8"), key);

                        Map<String, Object> synParam = new HashMap<String, Object>();
                        synParam.put("dataType", "1");
                        synParam.put("dataContent", json);

                        String token = getToken();
                        String result = HttpClientUtils.doPost(url + "ReportData", JSON.toJSONString(synParam), token);
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        String code = jsonObject.get("code").toString();
                        if (code.equals("200")) {
                            Map<String,Object> insertParam=new HashMap<>();
                            insertParam.put("id",UUID.randomUUID().toString());
                            insertParam.put("type","1");
                            insertParam.put("synDate",date);
                            insertParam.put("synContent",JSON.toJSONString(synParam));
                            insertParam.put("synResult",code);
                            insertParam.put("synDataDate",date );
                            insertParam.put("synResultId",jsonObject.get("id"));
                            synDataDao.insertSynData(insertParam);
                        }else{
                            log.error("同步失败测站："+stStbprpB.getStcd());
                            log.error(jsonObject.get("code").toString());
                        }
                    }
                    // This is logged after the loop whether or not some stations were rejected.
                    log.info("同步成功");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

    /**
     * The password is encrypted with the same public key but with the platform default charset,
     * since getBytes has no argument. The GetToken call itself is posted with an empty token. Any
     * failure returns an empty string, and callers still send that as their token.
     */
    public String getToken() {
        String token = "";
        try {
            String encryptPassword = encrypt(password.getBytes(), key);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", userId);
            map.put("encryptedUserSecret", encryptPassword);

            String param = JSON.toJSONString(map);
            String result = HttpClientUtils.doPost(url + "GetToken", param, "");
            JSONObject jsonObject = JSONObject.parseObject(result);
            token = jsonObject.get("token").toString();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return token;
    }

    public PublicKey getPublicKey(String key) throws Exception {
        // The key text must be Base64 of an X.509 SubjectPublicKeyInfo structure, or
        // generatePublic throws.
        byte[] keyBytes = Base64Utils.decodeFromString(key);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 分段对秘钥加密
     *
     * @param plainText 需要加密的字节数组
     * @throws Exception
     */
    public String encrypt(byte[] plainText, String publicKeyStr) throws Exception {
        PublicKey publicKey = getPublicKey(publicKeyStr);
        // On the standard providers "RSA" alone resolves to ECB with PKCS#1 v1.5 padding, which is
        // what sets the 117-byte limit.
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = plainText.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(plainText, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(plainText, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the block count rather than added to, which gives the
            // same result because every block but the last is exactly MAX_ENCRYPT_BLOCK long.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptText = out.toByteArray();
        out.close();
        // The result is one Base64 string over all the ciphertext blocks, so the receiver must
        // split it by key length.
        return Base64Utils.encodeToString(encryptText);
    }
}
