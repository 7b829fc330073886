/*
 * Sends a purchase check as a form-encoded HTTP POST on the AsyncTask background thread and acts
 * on the plain-text reply. doInBackground takes url, code, order and signature, posts the last
 * three as form fields, and splits the reply at commas into a result word and a Googleid. On
 * either the success or the failed word it hands the Googleid to GoogleInApp.restGuestUsername.
 * The Integer result is null on every path, so onPostExecute receives nothing to act on.
 */
package com.android.util;

import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.GoogleInApp;

/**
 * 
 * AsyncTask主要帮我们处理两个方法 后台的异步执行 doInBackground() 在UI线程上的结果处理 onPostExecute()
 * 返回类型定义为 Integer类型 运行时传入任意类型参数 String类型 onProgressUpdate中的参数为 Integer类型
 * 表示当前的进度
 * 
 */
public class AsynHttpPost extends AsyncTask<String, Integer, Integer> {
	// 在doInBackground(Params... params)中执行后台耗时的操作
	// 参数依次为: url, code, order, signature
	@Override
	protected Integer doInBackground(String... params) {

		String myurl = params[0];
		String code = params[1];
		String order = params[2];
		String signature = params[3];

		CloseableHttpClient clhttpclient = HttpClients.createDefault();

		HttpPost post = new HttpPost(myurl);

		// Nulls become empty strings so Log.d and each BasicNameValuePair get a non-null value.
		if (myurl == null) {
			myurl = "";
		}

		if (code == null) {
			code = "";
		}

		Log.d("myurl", myurl);
		Log.d("code", code);

		if (signature == null) {
			signature = "";
		}

		if (order == null) {
			order = "";
		}

		Log.d("signature", signature);
		Log.d("order", order);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("code", code));
			nameValuePairs.add(new BasicNameValuePair("order", order));
			nameValuePairs.add(new BasicNameValuePair("signature", signature));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				@Override
				public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

					// Only 2xx statuses yield the body as a string; any other status becomes a
					// ClientProtocolException, caught below.
					int status = response.getStatusLine().getStatusCode();
					if (status >= 200 && status < 300) {
						HttpEntity entity = response.getEntity();
						String retStr = EntityUtils.toString(entity);
						return retStr;
					} else {

						throw new ClientProtocolException("Unexpected response status: " + status);
					}

				}

			};

			System.out.println("---测试时打开--GoogleInApp-responseq---1->");

			// execute blocks this background thread until responseHandler has read the whole
			// reply.
			String tempresponseq = clhttpclient.execute(post, responseHandler);
			String responseq;
			String Googleid;
			String successStr = "androidpurchasesuccess!";
			String failedStr = "androidpurchasefailed!";

			System.out.println("---测试时打开--GoogleInApp-responseq---->" + tempresponseq);

			// 返回格式: 结果,谷歌id; 没有谷歌id的返回不处理
			String[] temp = tempresponseq.split(",");

			// A reply without a comma gives a one-element array and leaves both parts null, so
			// nothing further happens; for "androidpurchasesuccess!,12345" responseq is
			// "androidpurchasesuccess!" and Googleid is "12345", and parts after the second are
			// dropped.
			responseq = temp.length > 1 ? temp[0] : null;
			Googleid = temp.length > 1 ? temp[1] : null;

			System.out.println("---返回参数---->" + responseq);
			System.out.println("---谷歌id---->" + Googleid);

			if (responseq != null) {

				// Matching is exact and case-sensitive; both outcomes pass Googleid to the same
				// restGuestUsername call, and any other result word is only printed.
				if (responseq.equals(successStr)) {

					System.out.println("---测试时打开--GoogleInApp-successStr----" + responseq);

					GoogleInApp.restGuestUsername(Googleid);

				} else if (responseq.equals(failedStr)) {

					System.out.println("---测试时打开--GoogleInApp-failedStr----" + responseq);

					GoogleInApp.restGuestUsername(Googleid);

				} else {

					System.out.println("---测试时打开--GoogleInApp-other----" + responseq);

				}
			}

			return null;

		} catch (ClientProtocolException e) {
			// Non-2xx statuses land here and I/O or connection errors in the next catch; both
			// print a trace and return null, as the normal path does.
			e.printStackTrace();
			System.out.println("----responsetoString--6----");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("----responsetoString--7----");
			return null;
		}

	}

}
