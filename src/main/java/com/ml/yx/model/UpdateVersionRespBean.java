package com.ml.yx.model;

import java.util.List;

public class UpdateVersionRespBean extends BaseBean {

	public VersionBean version;

	public static class VersionBean {
		public String currentVersion;
		public String currentVersionUrl;
		/**
		 * Versions are strings that UpdateUtils compares part by part as numbers.
		 */
		public String mustUpdateVersion;
		/**
		 * One line per entry; the auto-update dialog joins them with newlines.
		 */
		public List<String> updateStatement;
	}
	
}
