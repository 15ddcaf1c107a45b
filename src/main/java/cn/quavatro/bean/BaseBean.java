/*
 * Serializable base entity keyed by a long id; an id counts as valid only when above zero, so the
 * default 0 is invalid.
 */
package cn.quavatro.bean;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {

	private static final long serialVersionUID = 5808263050010789992L;

	private long id;

	public long getId() {return this.id;}

	public boolean isValid() {return this.id > 0L;}

	public void setId(long id) {this.id=id;}
}
