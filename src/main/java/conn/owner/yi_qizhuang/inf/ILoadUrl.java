/*
 * Declares a single callback that hands an implementer a URL string to load.
 */
package conn.owner.yi_qizhuang.inf;

public interface ILoadUrl {
	public void loadWebUrl(String url);
}
