// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {

	public static final Logger stacktraceLog = LoggerFactory.getLogger("stacktrace");
}
