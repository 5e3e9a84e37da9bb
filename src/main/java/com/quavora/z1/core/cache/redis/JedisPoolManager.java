/*
 * Keeps Redis connection settings, with local defaults, and a pool injected from outside. It reads
 * raw byte values and key sets, borrowing one connection per call.
 */
package com.quavora.z1.core.cache.redis;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis 连接池管理：保存连接参数（ShiroSessionConfig 设置），连接池由 RedisSessionDAO.setRedisManager 创建；
 * 提供会话存取用的 get/keys。
 */
public class JedisPoolManager {
	private String host = "127.0.0.1";
	private int port = 6379;
	/** 连接超时（毫秒） */
	private int expire = 5000;
	private String password;
	private JedisPool jedisPool;

	/**
	 * setJedisPool must be called before get or keys. Each call borrows a connection, and
	 * try-with-resources returns it even when an exception is thrown.
	 */
	public byte[] get(byte[] key) {
		try (Jedis jedis = jedisPool.getResource()) {
			return jedis.get(key);
		}
	}

	public Set<byte[]> keys(String pattern) {
		try (Jedis jedis = jedisPool.getResource()) {
			// The pattern is turned into bytes using the platform default charset.
			return jedis.keys(pattern.getBytes());
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(Integer expire) {
		this.expire = expire;
	}

	public String getPassword() {
		return password;
	}

	/** spring.redis.password 未配置时 ShiroSessionConfig 传入字符串 "null"，视为无密码 */
	public void setPassword(String password) {
		// A blank value is also stored as null.
		this.password = StringUtils.isBlank(password) || "null".equals(password) ? null : password;
	}

	public JedisPool getJedisPool() {
		return jedisPool;
	}

	public void setJedisPool(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}
}
