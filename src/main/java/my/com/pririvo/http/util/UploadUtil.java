/*
 * Parses multipart form uploads. Form fields become parameters of a ModifiableRequestWrapper, and
 * file parts are collected as UploadedFile entries that callers can later write to a directory and
 * check for success. Parts up to 2 MB stay in memory, larger ones spill to the system temp
 * directory, and the parser refuses requests over 100 MB.
 */
package my.com.pririvo.http.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import my.com.pririvo.http.server.wrappers.ModifiableRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadUtil {

	/**
	 * kb is 1024 bytes and mb is 1024 * 1024 = 1,048,576 bytes.
	 */
	private static final int kb = 1024, mb = kb * kb;

	/**
	 * get the MultipartResponse from request
	 * 
	 * @param request
	 * @return
	 * @throws ServletException
	 */
	public static MultipartRequest getMultipartResponse(HttpServletRequest request) throws ServletException {
		// Non-multipart requests yield null rather than an empty result.
		if (!ServletFileUpload.isMultipartContent(request)) {
			return null;
		}

		// Multipart mode leaves the body unread for the parser. updateFromSelf gives the wrapper
		// an empty query, so addParameter below has somewhere to store fields. Parameters on the
		// wrapper then come only from these form fields.
		ModifiableRequestWrapper modifiableRequestWrapper = new ModifiableRequestWrapper(request, true);
		modifiableRequestWrapper.updateFromSelf();
		DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
		// maximum size that will be stored in memory
		diskFileItemFactory.setSizeThreshold(2 * mb);
		// the location for saving data that is larger than getSizeThreshold()
		diskFileItemFactory.setRepository(new File(System.getProperty("java.io.tmpdir")));
		ServletFileUpload upload = new ServletFileUpload(diskFileItemFactory);
		// maximum request size to be uploaded.
		upload.setSizeMax(100 * mb);

		// The original request is parsed, not the wrapper. Any failure, including exceeding the
		// size limit, is rethrown as a ServletException.
		try {
			// Parse the request to get file items.
			@SuppressWarnings("unchecked")
			List<FileItem> fileItems = upload.parseRequest(request);

			Iterator<FileItem> iterator = fileItems.iterator();
			UploadedFileList uploadedFileList = new UploadedFileList();

			while (iterator.hasNext()) {
				FileItem fileItem = iterator.next();
				if (fileItem.isFormField()) {
					modifiableRequestWrapper.addParameter(fileItem.getFieldName(), fileItem.getString());
				} else {
					UploadedFile uploadedFile = new UploadedFile(fileItem);
					uploadedFileList.add(uploadedFile);
				}
			}

			MultipartRequest multipartRequest = new MultipartRequest();

			multipartRequest.setRequest(modifiableRequestWrapper);
			// The file list is set only when at least one file part arrived, so
			// getUploadedFileList returns null for a form with no files.
			if (uploadedFileList.size() > 0) {
				multipartRequest.setUploadedFileList(uploadedFileList);
			}

			return multipartRequest;
		} catch (Exception e) {
			throw new ServletException(e);
		}

	}

	public static class MultipartRequest {

		private HttpServletRequest request;

		private UploadedFileList uploadedFileList;

		public UploadedFileList getUploadedFileList() {
			return uploadedFileList;
		}

		private void setUploadedFileList(UploadedFileList uploadedFileList) {
			this.uploadedFileList = uploadedFileList;
		}

		public HttpServletRequest getRequest() {
			return request;
		}

		private void setRequest(HttpServletRequest request) {
			this.request = request;
		}

	}

	/**
	 * success stays false and file stays null until writeTo stores the item.
	 */
	public static class UploadedFile {

		private File file;

		private FileItem fileItem;

		private boolean success;

		public UploadedFile(FileItem fileItem) {
			this.fileItem = fileItem;
			this.success = false;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public FileItem getFileItem() {
			return fileItem;
		}

		public void setFileItem(FileItem fileItem) {
			this.fileItem = fileItem;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public UploadedFileInfo getInfo() {
			// The name is null for an item that has not been written.
			String fileName = (file == null) ? null : file.getName();
			return new UploadedFileInfo(fileName, success);
		}

	}

	public static class UploadedFileInfo {

		private String fileName;

		private boolean success;

		public UploadedFileInfo(String fileName, boolean success) {
			this.fileName = fileName;
			this.success = success;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

	}

	public static class UploadedFileList extends ArrayList<UploadedFile> {

		private static final long serialVersionUID = 1L;

		public List<UploadedFileInfo> getInfo() {
			List<UploadedFileInfo> list = new ArrayList<UploadedFileInfo>();
			for (UploadedFile uploadedFile : this) {
				list.add(uploadedFile.getInfo());
			}
			return list;
		}

		/**
		 * A path that is not an existing directory writes nothing and marks nothing.
		 */
		public void writeTo(File directory) {
			if (!directory.isDirectory()) {
				return;
			}
			writeTo(directory.getAbsolutePath());
		}

		public void writeTo(String directoryPath) {
			for (UploadedFile uploadedFile : this) {
				FileItem fileItem = uploadedFile.getFileItem();
				// Keeps only the last segment of the client's file name, so "dir/a.txt" is saved
				// as a.txt directly under directoryPath.
				String fileName = new File(fileItem.getName()).getName();
				String filePath = directoryPath + File.separator + fileName;
				File file = new File(filePath);
				try {
					fileItem.write(file);
					uploadedFile.setSuccess(true);
					uploadedFile.setFile(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public boolean allUploaded() {
			// An empty list counts as not uploaded; otherwise every entry must be marked
			// successful.
			if (size() == 0) {
				return false;
			}
			boolean allUploaded = true;
			for (UploadedFile uploadedFile : this) {
				allUploaded &= uploadedFile.isSuccess();
			}
			return allUploaded;
		}

	}

}
