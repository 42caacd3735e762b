/*
 * Queues analytics events in the local database and posts them as JSON to a fixed endpoint through
 * a RestTemplate. One instance is created on first use and shared. setStatDBHelper must be called
 * before send or del have any effect, and the background service does this on each start. send
 * writes a row with the current time, offline posts one request and returns the parsed reply, and
 * del removes a row by its id.
 */
package com.calrarex.arc.experimental;

import android.util.Log;

import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class StatCore {
    private String TAG = getClass().getSimpleName();
    private StatDBHelper statDBHelper;
    private RestTemplate restTemplate = new RestTemplate();

    private static StatCore statCore;
    private static final String rootUrl = "http://datainterface.stats.example/data/v1";

    private StatCore() {
        // The Jackson converter turns StatRequest into JSON and parses the reply body into
        // StatResult.
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        restTemplate.setRequestFactory(new RPCRequestFactory());
    }

    public void setStatDBHelper(StatDBHelper statDBHelper) {
        this.statDBHelper = statDBHelper;
    }

    public static StatCore getInstance() {
        if(statCore == null) {
            statCore = new StatCore();
        }
        return statCore;
    }

    /**
     * 将统计事件存入本地数据库，等待上传
     *
     * @param event
     */
    public void send(String event) {
        StatRequest statRequest = new StatRequest();
        statRequest.setEvent(event);
        statRequest.setTime(System.currentTimeMillis());

        try {
            // With no helper set, the event is only logged and is lost.
            if (statDBHelper == null) {
                Log.w(TAG, "warn! statDBHelper is not instantiated.");
            } else {
                statDBHelper.save(statRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除已确认的统计事件
     *
     * @param statRequest
     */
    public void del(StatRequest statRequest) {
        if (statDBHelper != null && statRequest != null) {
            statDBHelper.del(statRequest);
        }
    }

    /**
     * 向服务器推送事件
     *
     * @param statRequest
     */
    public StatResult offline(StatRequest statRequest) {
        // Returns null on any failure, including timeouts and non-2xx replies, because
        // RestTemplate's default error handler raises those as exceptions. Callers treat null as
        // unconfirmed.
        StatResult responseObject = null;
        try {
            HttpEntity<StatRequest> requestEntity = new HttpEntity<>(statRequest);
            ResponseEntity<StatResult> statusResponseEntity = restTemplate.exchange(rootUrl, HttpMethod.POST, requestEntity, StatResult.class);
            responseObject = statusResponseEntity.getBody();
            System.out.println(responseObject);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }

        return responseObject;
    }

    public String test() {
        String result = null;
        try {
            HttpEntity<String> requestEntity =  new HttpEntity<>("");
            // Unlike offline, failures reach the caller, since the catch only rethrows.
            ResponseEntity<String> statusResponseEntity = restTemplate.exchange(rootUrl + "/stdserver/api", HttpMethod.POST, requestEntity, String.class);
            result = statusResponseEntity.getBody();
            System.out.println(result);
        } catch (NestedRuntimeException nre) {
            throw nre;
        }

        return result;
    }

    class RPCRequestFactory extends HttpComponentsClientHttpRequestFactory {
        public RPCRequestFactory() {
            super();
            // 20000 ms gives a 20-second connect timeout; no read timeout is set here.
            setConnectTimeout(20000);
        }
    }
}
