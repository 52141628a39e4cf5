// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {

	/**
	 * 就地改写 key=value 文件：已有的键取新值，缺少的键追加，其余行不变；
	 * appendLine 非空且文件中没有时追加。文件及其目录不存在时创建。
	 */
	public static void updateProperties(String path, Map<String, String> values, String appendLine) throws IOException {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		List<String> lines = file.exists() ? new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
		Map<String, String> missing = new LinkedHashMap<>(values);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			int separator = line.indexOf('=');
			String key = separator > 0 ? line.substring(0, separator).trim() : "";
			if (!line.trim().startsWith("#") && missing.containsKey(key)) {
				lines.set(i, key + "=" + missing.remove(key));
			}
		}
		missing.forEach((key, value) -> lines.add(key + "=" + value));
		if (appendLine != null && !appendLine.isEmpty() && !lines.contains(appendLine)) {
			lines.add(appendLine);
		}
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
	}
}
