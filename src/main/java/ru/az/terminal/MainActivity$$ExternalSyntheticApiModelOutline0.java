package ru.az.terminal;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
}
