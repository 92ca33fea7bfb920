package com.cysabex.chatdialogue.tools;

/**
 * 数据库相关操作
 *
 * @param <T> 查询的数据
 */
public interface DialogueListDBInterface<T> {

    /**
     * 增
     *
     * @param t 待操作数据
     * @return true：成功 false：失败
     */
    public boolean insert(T t);

    /**
     * 删
     *
     * @param t 待操作数据
     * @return true：成功 false：失败
     */
    public boolean delete(T t);

    /**
     * 更新
     *
     * @param t 待操作数据
     * @return true：成功 false：失败
     */
    public boolean update(T t);

    /**
     * 查询
     *
     * @param pageindex
     * @param pagesize
     * @return 查询结果
     */
    public T query(int pageindex, int pagesize);

}
