/*
 * Result callback that the request modules call: dataOK after parsing a body, dataError otherwise.
 */
package conn.owner.yi_qizhuang.module;

public interface IRequestData {
	public void dataOK();
	public void dataError();
}
