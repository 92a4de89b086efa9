// Stand-in for svgmarkloader's CellImg: a picture cell. Nothing in the app makes one; MyMixView only asks for the type.
package com.svg.library.svgmarkloader.cell;

public abstract class CellImg extends MarkCell {
}
