/*
 * Carries a response body together with a content type, a Content-Disposition and pre/post tasks.
 * When JServlet receives one it calls pre, then applyMeta, then sends the data by its type, then
 * calls post.
 */
package my.com.pririvo.http.server.servlets;

import javax.servlet.http.HttpServletResponse;

public class JResult {

	public enum DispositionType {
		INLINE, ATTACHMENT
	}

	public static class Disposition {
		private String fileName;
		private DispositionType dispositionType;

		public Disposition(DispositionType dispositionType, String fileName) {
			this.fileName = fileName;
			this.dispositionType = dispositionType;
		}

		public Disposition(DispositionType dispositionType) {
			this(dispositionType, null);
		}

		/**
		 * A bare file name means a download, so the type defaults to ATTACHMENT.
		 */
		public Disposition(String fileName) {
			this(DispositionType.ATTACHMENT, fileName);
		}

		public String getFileName() {
			return fileName;
		}

		public DispositionType getDispositionType() {
			return dispositionType;
		}

		public void apply(HttpServletResponse response) {
			if (dispositionType != null) {
				// ATTACHMENT with "a.pdf" gives: attachment; filename="a.pdf". INLINE with no name
				// gives: inline;
				String value = dispositionType.toString().toLowerCase() + ";";
				value = fileName == null ? value : (value + " filename=\"" + fileName + "\"");
				response.setHeader("Content-Disposition", value);
			}
		}
	}

	/**
	 * May be any type that JServlet's _send handles, including another JResult, which is then
	 * unwrapped in turn.
	 */
	private Object data;
	private String contentType;
	private Disposition disposition;
	private Task preSend;
	private Task postSend;

	public JResult(Object data, String contentType, Disposition disposition) {
		this.data = data;
		this.contentType = contentType;
		this.disposition = disposition;
	}

	public JResult(Object data, Disposition disposition) {
		this(data, null, disposition);
	}

	public JResult(Object data, String contentType) {
		this(data, contentType, null);
	}

	public JResult(Object data) {
		this(data, null, null);
	}

	public void post() {
		if (postSend != null) {
			postSend.run();
		}
	}

	public void pre() {
		if (preSend != null) {
			preSend.run();
		}
	}

	public void setPre(Task preSend) {
		this.preSend = preSend;
	}

	public void setPost(Task postSend) {
		this.postSend = postSend;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDisposition(Disposition disposition) {
		this.disposition = disposition;
	}

	/**
	 * Null fields leave the response as it is, so with no content type JServlet's per-type default
	 * applies afterwards.
	 */
	public void applyMeta(HttpServletResponse response) {
		if (contentType != null) {
			response.setContentType(contentType);
		}
		if (disposition != null) {
			disposition.apply(response);
		}
	}
}
