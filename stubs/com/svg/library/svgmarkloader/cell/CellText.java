// Stand-in for svgmarkloader's CellText: a text cell. Nothing in the app makes one; MyMixView only asks for the type.
package com.svg.library.svgmarkloader.cell;

public abstract class CellText extends MarkCell {
}
