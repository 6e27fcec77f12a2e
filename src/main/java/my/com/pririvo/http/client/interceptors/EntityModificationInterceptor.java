package my.com.pririvo.http.client.interceptors;

import java.io.IOException;

import my.com.pririvo.commons.BufferModification;
import my.com.pririvo.util.StreamUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public abstract class EntityModificationInterceptor {
	protected BufferModification modification;

	public EntityModificationInterceptor(BufferModification modification) {
		this.modification = modification;
	}

	/**
	 * Implementation shall apply modification to content.
	 * 
	 * @param inBytes
	 * bytes to modify
	 * @return
	 * modified bytes
	 */
	public abstract byte[] modify(byte[] inBytes) throws Exception;

	public HttpEntity getModifiedEntity(HttpEntity entity)
		throws UnsupportedOperationException, IOException, Exception {

		// A request or response without a body stays null, and modify is never called for it.
		if (entity == null) {
			return null;
		}
		/*
		 * The modification entity must be based on a ByteArrayEntity to ensure
		 * data are cached without streaming.
		 */
		ByteArrayEntity modEntity = new ByteArrayEntity(modify(StreamUtil.getContent(entity.getContent())));
		// The body is rebuilt from scratch, so its type and encoding headers must be copied over
		// or the receiver loses them.
		modEntity.setContentType(entity.getContentType());
		modEntity.setContentEncoding(entity.getContentEncoding());
		return modEntity;
	}
}
