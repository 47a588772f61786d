package net.torranor;

import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import market.MarketType;

/**
 * 连接配置类
 */
public class ConnectionConfig{
    /** 服务器地区 / Server region (default: US_IB) */
    public ServerRegion region = ServerRegion.US_IB;

    /** 最大重试次数 / Max retry count */
    public int retryCount = -1;

    /** 按市场分类的符号 / Symbols by market */
    public Map<MarketType, List<String>> symbolsByMarket = new HashMap<>();

    /** 代理 / Proxy (nullable) */
    public java.net.Proxy proxy = null;

    /** 自定义请求头 / Custom request headers */
    public Map<String, String> requestHeaders = new HashMap<>();

    /** 自定义查询参数 / Custom query params */
    public Map<String, String> queryParams = new HashMap<>();

    /** 自定义 Cookie / Custom cookies */
    public Map<String, String> cookies = new HashMap<>();

    /**
     * Empty strings stand for "not set"; the three Boolean flags are boxed and may be assigned
     * null.
     */
    public String host = "";
    public String token = "";
    public Boolean secure = false;
    public Boolean debug = false;
    public Boolean forceRefresh = false;
    public String userAgent = "";

}
