package com.fenneLin.meta;

/*推荐应用Gallery各个图片对应的数据*/
public class ClassMeta$MGalleryImageData{
	public static int iDefResId = 0;//默认图片id
	public int iSubType;//创建该数据结构的大类
	public long iOrgId;//id号
	public String iRecName;//推荐app等名字
	public String iRecWords;//推荐语句
	public int iRecType;//0: res值类型图片 1:应用组件图标 2:app显示图(详细信息界面) 3:app显示图(资讯等详细信息界面)
	public Object iImgUrl;//图片地址
	public Object iTag;//推荐图片组件的tag(详细界面数据)
	public int iBookStore;//当前位置在书城
	/**
	 * Sub-type starts at 0 and bookstore at 1; what iImgUrl and iTag hold depends on iRecType.
	 */
	public ClassMeta$MGalleryImageData(int aRecType,String aRecName,Object aImgUrl,Object aTag){
		this.iSubType = 0;
		this.iBookStore = 1;
		this.iRecType = aRecType;
		this.iRecName = aRecName;
		this.iImgUrl = aImgUrl;
		this.iTag = aTag;
	}
}
