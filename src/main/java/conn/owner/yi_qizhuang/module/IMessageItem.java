/*
 * Common view of a task notice. getType returns one of the TYPE_ values, and TYPE_COMPLETE carries
 * the text "finish".
 */
package conn.owner.yi_qizhuang.module;

public interface IMessageItem {
	
	public static final String TYPE_START = "start";
	public static final String TYPE_END = "end";
	public static final String TYPE_COMPLETE = "finish";
	public abstract String getType();
	public abstract int getIconResource();
	public abstract String getTitle();
	public abstract String getDetail();
	public abstract String getTime();
	public abstract String getUrl();
	
}
