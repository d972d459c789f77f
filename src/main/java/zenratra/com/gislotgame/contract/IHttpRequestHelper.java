/*
 * Callback that receives a fetched page or its failure, tagged with the request key.
 */
package zenratra.com.gislotgame.contract;

public interface IHttpRequestHelper {
	void webPageResult(int keyReq, boolean err, Exception ex, String page);
}
