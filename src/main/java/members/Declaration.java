/*
 * Combines Element and ElementMarker and adds a way to get the declaration's Scope.
 */
package members;

import types.Element;
import types.Scope;

import db.ElementMarker;

public interface Declaration extends Element, ElementMarker {
    Scope getScope();
}
