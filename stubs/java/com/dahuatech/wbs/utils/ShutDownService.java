// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.utils;

/**
 * 服务关闭处理
 */
public interface ShutDownService {
}
